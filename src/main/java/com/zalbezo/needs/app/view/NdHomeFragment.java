/*
 * Hosts the home screen as a WebView that loads a bundled HTML page and bridges it to native code.
 * When the page finishes loading, the fragment calls the page's BW.loadUrl with the stored token,
 * domain and UI type. The page in turn navigates to showweb: or shownative: URLs.
 * shouldOverrideUrlLoading decodes these into a router and a data string and hands them to
 * dispatchWebAction or dispatchNativeAction, which start activities or delegate to WebIntf with
 * the same WebView. RefreshToken pushes a newly saved token into the page later.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.ui.LoginActivity;
import com.zalbezo.needs.app.ui.UrlPage;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.WebIntf;
import com.dalvodex.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdHomeFragment extends Fragment {


	/**
	 * mWebView, webIntf and mContext are null until onActivityCreated assigns them, and the
	 * clients that use them are attached only there.
	 */
	private WebView mWebView;
	private WebIntf webIntf;
	Context mContext;

	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("WEBVIEW_HOME", "[shouldOverrideUrlLoading] url : " + url);
			// 截取标识的url
			String urlMethod = "";
			String json = "";
			// URLDecoder turns a plus into a space, so literal plus signs are escaped first and
			// come out of decoding as plus.
			String escapedUrl = url.replaceAll("\\+", "%2B");
			try {
				url = URLDecoder.decode(escapedUrl, "UTF-8");
				// Splits at the first colon and keeps the colon in urlMethod:
				// shownative:["showWebpage",{"pageUrl":"p"}] gives urlMethod shownative: and json
				// ["showWebpage",{"pageUrl":"p"}]. Without a colon, indexOf gives -1, so json is
				// the whole URL and urlMethod is empty.
				json = url.substring(url.indexOf(":", 0) + 1);
				urlMethod = url.substring(0, url.indexOf(":", 0) + 1).trim();
				Log.e("WebFragment", "[urlMethod]  : " + urlMethod);
				Log.e("WebFragment", "[json]  : " + json);
				JSONArray jsonArr = null;
				// Text after the colon that does not parse as a JSON array throws JSONException
				// and reaches the final return true, so the WebView does not load that URL.
				if (!TextUtils.isEmpty(json)) {
					jsonArr = new JSONArray(json);
				}
				String router = "";
				String data = "";
				// isNull is true for a missing index as well as a JSON null, so a short array
				// leaves router or data empty; in the example, element 1 becomes the object's JSON
				// text.
				if (jsonArr != null && !jsonArr.isNull(0)) {
					router = jsonArr.get(0).toString();
				}
				if (jsonArr != null && !jsonArr.isNull(1)) {
					data = jsonArr.get(1).toString();
				}
				Log.e("WebFragment", "[router]  : " + router);
				Log.e("WebFragment", "[data]  : " + data);
				if ("showweb:".equalsIgnoreCase(urlMethod)) {
					// The dispatch result is ignored, so a showweb: or shownative: URL is always
					// consumed, even when no route matches.
					dispatchWebAction(router, data);
					return true;
				} else if ("shownative:".equalsIgnoreCase(urlMethod)) {
					// h5js调原生
					dispatchNativeAction(router, data);
					return true;
				} else {
					return false;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("WEBVIEW_HOME", "[onPageStarted] url : " + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("WEBVIEW_HOME", "[onPageFinished] url : " + url);
			super.onPageFinished(view, url);
			// Runs after every page load and starts the page's router at main. The values go
			// unescaped inside single-quoted JavaScript literals, so none of them may contain a
			// single quote; data is the text null, not a JavaScript null.
			String router = "main";
			String data = "null";
			String domain = Contants.BASE_DOMAIN;
			String TOKEN = NDSaveData.getUserInfo(Contants.TOKEN, mContext)
					.toString();
			// loadUrl方法中传递参数 ：路由，数据，域名，token，UI类型
			String jsMethod = "javascript:BW.loadUrl('" + router + "'" + ","
					+ "'" + data + "'" + "," + "'" + domain + "'" + "," + "'"
					+ TOKEN + "'" + "," + "'" + Contants.UITYPE + "'" + ")";
			mWebView.loadUrl(jsMethod);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.d("WEBVIEW_HOME", "[onLoadResource] url : " + url);
			super.onLoadResource(view, url);
		}

	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.d("WebFragment", "ConsoleMessage :" + consoleMessage.toString());
			return super.onConsoleMessage(consoleMessage);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			Log.d("WebFragment", "ConsoleMessage :" + message + "sourceID :"
					+ sourceID + "lineNumber :" + lineNumber);
			super.onConsoleMessage(message, lineNumber, sourceID);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.d("WebFragment", "onJsAlert :url :" + url + "message :"
					+ message + "JsResult :" + result);
			return super.onJsAlert(view, url, message, result);
		}

	};

	/**
	 * Handles shownative: routes. showWebpage opens UrlPage with academyName as the title and
	 * pageUrl as the URL, each empty when absent, and returns true even if data is not valid JSON.
	 * The course routes pass the raw data string and the WebView to WebIntf. An empty or unknown
	 * action returns false.
	 */
	private boolean dispatchNativeAction(String action, String data) {
		Log.d("WebFragment", "[dispatchAction] action : " + action + " data : "
				+ data);
		boolean handled = false;
		if (TextUtils.isEmpty(action)) {
			return false;
		}
		if ("showWebpage".equalsIgnoreCase(action)) {
			Log.i("json", data);
			JSONObject json;
			try {
				json = new JSONObject(data);
				String title = "";
				if (json.has("academyName")) {
					title = json.getString("academyName");
				}
				String pageUrl = "";
				if (json.has("pageUrl")) {
					pageUrl = json.getString("pageUrl");
				}
				Intent it = new Intent(getActivity(), UrlPage.class);
				it.putExtra("title", title);
				it.putExtra("url", pageUrl);
				startActivity(it);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		if ("showCourseList".equalsIgnoreCase(action)) {
			handled = true;
			webIntf.showcourselist(mWebView, data);
		} else if ("showRecommendCourse".equalsIgnoreCase(action)) {
			handled = true;
			webIntf.showcourse(mWebView, data);

		} else if ("showAllRecommendCourse".equalsIgnoreCase(action)) {
			handled = true;
			webIntf.showAllRecommendCourse(mWebView, data);

		} else if ("showMyCourseList".equalsIgnoreCase(action)) {
			handled = true;
			webIntf.showMyCourselist(mWebView, data);
		}
		return handled;
	}

	// 将保存的新token传给页面

	public boolean RefreshToken() {
		// The token is read at call time, so the page gets whatever was saved last; the null check
		// skips the JavaScript call before onActivityCreated has run.
		String NEWTOKEN = NDSaveData.getUserInfo(Contants.TOKEN, mContext)
				.toString();
		String jsMethod = "javascript:BW.setNewToken('" + NEWTOKEN + "')";
		if (mWebView != null) {
			mWebView.loadUrl(jsMethod);
		}
		return true;

	}

	// 展示模块

	private boolean dispatchWebAction(String action, String data) {
		// Handles showweb: routes by passing action and data to WebIntf.showWebPage. When data has
		// showCategory mapi_my_course_list and no user id is stored, it opens LoginActivity
		// instead and returns false. Data that fails to parse, such as an empty string, skips this
		// check and the page is shown.
		boolean handled = false;
		if (TextUtils.isEmpty(action)) {
			return handled;
		}

		try {
			JSONObject json = new JSONObject(data);
			String category = "";
			if (json.has("showCategory")) {
				category = json.getString("showCategory");
			}
			if (category.equals("mapi_my_course_list")) {
				String USERUID = NDSaveData
						.getUserInfo(Contants.UID, getActivity()).toString();
				if (StringUtils.isEmpty(USERUID)) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
					return handled;
				}

			}
		} catch (Exception e) {
		}

		webIntf.showWebPage(mWebView, action, data);
		handled = true;
		return handled;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater
				.inflate(R.layout.nd_fragment_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = this.getActivity();
		// The lookup goes through the activity's view tree, which already holds this fragment's
		// inflated layout when onActivityCreated runs.
		mWebView = (WebView) getActivity().findViewById(R.id.homeWeb);
		webIntf = new WebIntf(mContext);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBlockNetworkImage(false);
		webSettings.setBlockNetworkLoads(false);
		// JavaScript must stay enabled for the BW.loadUrl and BW.setNewToken calls to run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		webSettings.setUseWideViewPort(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.NORMAL);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		String userAgent = webSettings.getUserAgentString();
		// The suffix marks this WebView in the user agent string that the page and its server
		// receive.
		webSettings.setUserAgentString(userAgent + ";native-android");
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// This later call overrides the earlier setUseWideViewPort(true), so wide viewport ends up
		// off.
		webSettings.setUseWideViewPort(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The page is an asset, which loads without file access, so its scripts can read no
			// other file. Universal access stays: the page calls its server (http://domain).
			webSettings.setAllowFileAccess(false);
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		}
		// The clients are attached before loadUrl, so the first load already goes through URL
		// interception and onPageFinished.
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		String homehtml = "file:///android_asset/public_html/index.html";
		mWebView.loadUrl(homehtml);

	}

	/**
	 * The remaining lifecycle overrides only call through to Fragment and add no behavior.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
