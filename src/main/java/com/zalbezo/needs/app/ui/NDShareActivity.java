/*
 * Shows the app's download QR code, loaded from the server, above a grid of share targets supplied
 * by ShareTools. Each grid item is a map whose "itemImage" value is drawn and whose "platform"
 * value picks the action on tap. The "barCode" platform downloads the QR image again and saves it
 * to the gallery. Any other platform shares the download page link, with the app name as title and
 * the QR image URL as the picture.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.base.NDRequestManager;
import com.zalbezo.needs.logic.Model.course;
import com.dalvodex.app.R;
import com.cyvara.tools.ScreenShot;
import com.cyvara.tools.ShareTools;

import java.util.HashMap;

public class NDShareActivity extends Activity {
	private Context mContext;
	private ImageView back;
	private TextView titleText;
	private String appBarCodeUri;
	private String appShareUrl;
	private NDImageView mBarImageView;
	private GridView gridView;
	private SimpleAdapter sim_adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ndshare_activity);
		initUI();
	}

	private void initUI() {
		mContext = this;
		// Both URLs are built from the same domain. The QR URL does two jobs: it is the image
		// shown here, and it is the picture attached to a share.
		appBarCodeUri = "http://"+Contants.BASE_DOMAIN + "/mobile/downloadQrcode";
		appShareUrl = "http://"+Contants.BASE_DOMAIN + "/mobile/download";
		titleText = (TextView) findViewById(R.id.textview_details_title);
		titleText.setText("推荐给朋友");
		back = (ImageView) findViewById(R.id.about_imageview_gohome);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBarImageView = (NDImageView) findViewById(R.id.barCode_png);
		mBarImageView.setImageUrl(appBarCodeUri, NDCacheManager.getInstance().getImageLoader(),0, 0, true, NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
		findViewById(R.id.share_bottom_rl).setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.share_gridView);
		// The adapter binds only the "itemImage" key of each ShareTools map to the item view. The
		// "platform" key of the same map is read back when an item is tapped.
		sim_adapter = new SimpleAdapter(NDShareActivity.this, ShareTools.getInstance().getData(), R.layout.grid_share_item,new String[] { "itemImage"}, new int[] {R.id.itemImage});
		gridView.setAdapter(sim_adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				String platform = ((HashMap<String, Object>)parent.getItemAtPosition(position)).get("platform").toString();
				// The match ignores case, so "barCode" and "BARCODE" both take the save-to-gallery
				// path.
				if("barCode".equalsIgnoreCase(platform))
				{
					SaveBarCodePng();
				}
				else
				{
					// The course object only carries the share fields here: link, title and
					// picture. It is not a real course.
					course shareInfo = new course();
					shareInfo.setShareUrl(appShareUrl);
					shareInfo.setTitle(mContext.getResources().getString(R.string.app_name));
					shareInfo.setMiddlePicture(appBarCodeUri);
					ShareTools.getInstance().shareCousreByPlatform(mContext, shareInfo, platform);
				}
			}
		});
	}

	/**
	 * Fetches the QR image with its own Volley request instead of reading the loaded view,
	 * decoding it at most 720x720 in ARGB_8888. On success the bitmap is saved to the gallery and
	 * a toast confirms it; on failure only a failure toast appears.
	 */
	private void SaveBarCodePng() {
		ImageRequest imgRequest = new ImageRequest(appBarCodeUri,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						ScreenShot.saveImageToGallery(mContext, bitmap);
						UIHelper.ToastMessage(mContext, "二维码图片已保存到相册");
					}
				}, 720, 720, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UIHelper.ToastMessage(mContext,"二维码图片保存失败");
					}
				});
		// The request does nothing until it is queued here.
		NDRequestManager.getRequestQueue().add(imgRequest);
	}

}
