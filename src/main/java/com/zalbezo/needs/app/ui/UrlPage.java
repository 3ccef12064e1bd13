/*
 * Shows the web page named by the "url" intent extra, with JavaScript on and the "title" extra in
 * the header. Link navigation stays inside the same WebView. The back key walks the page history
 * and closes the activity when there is none; the home image closes it at once.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvodex.app.R;

public class UrlPage extends Activity implements View.OnClickListener {

    private WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.url_page);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        webview = (WebView) findViewById(R.id.url_page);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);
        // The client keeps followed links in this WebView instead of handing them to another app.
        webview.setWebViewClient(new HelloWebViewClient());

        TextView textview_details_title = (TextView) findViewById(R.id.textview_details_title);
        textview_details_title.setText(title);
        View back = findViewById(R.id.about_imageview_gohome);
        back.setOnClickListener(this);
    }

    /**
     * 处理按键抬起事件
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back steps through the page history while there is any. Back with no history closes
        // the page; other keys are left to the page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack(); // 返回上一页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish(); // 关闭页面
        }
        return false;
    }

    /**
     * Only the home image is registered as a click target here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_imageview_gohome:
                finish();
                break;
        }
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the link in the same view tells WebView that the
            // navigation is handled here.
            view.loadUrl(url);
            return true;
        }
    }

}
