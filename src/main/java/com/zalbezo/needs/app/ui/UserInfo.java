/*
 * Shows the signed-in user's stored profile and lets each field be changed. Values are read from
 * NDSaveData when the screen is built. Taps open an editor activity with startActivityForResult,
 * and onActivityResult puts the returned text into the matching view by request code. A new avatar
 * takes a chain of steps: a camera (4) or gallery (3) result goes to cropPhoto, and the crop
 * result (5) is written to head.jpg under path and uploaded. The new avatar URL is stored only
 * after the upload succeeds. A sex change is sent to the server first, and the label and stored
 * value change only on success.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.ChangeUserHeadPopWindow;
import com.zalbezo.needs.app.view.ChangeUserSexPopWindow;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDBitmapScaledAndHandled;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDImageHandleInterface;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Activity implements View.OnClickListener {
	private View userHeadChange;
	private View userSexChange;
	/**
	 * Sex labels in the same index order as the ids changeSex maps: 0 male, 1 female, 2 secret.
	 */
	private String[] items = { "男", "女", "保密" };


	/**
	 * Keeps the cropped bitmap from the crop result until the upload callback can display it.
	 */
	private Bitmap head;// 头像Bitmap
	private String newNickName;
	/**
	 * Request codes for the editor activities. They must differ from each other and from the
	 * literal 3, 4 and 5 used for the gallery, camera and crop steps, or onActivityResult would
	 * run the wrong branch.
	 */
	public static final int NAMEREQUSET = 1;
	public static final int SIGNREQUSET = 2;
	public static final int EMAILREQUSET = 7;
	public static final int AREAREQUSET = 8;
	public static final int MOBILEREQUSET = 6;
	private TextView sexText;

	/**
	 * Server value sent by changeSex. The success callback stores it too, so it must not change
	 * between the request and the reply.
	 */
	String sex = "secret";
	private int unusedCounter = 0;
	private Context mContext;
	private TextView tvEmail, tvMobile;
	private TextView tvArea;
	private TextView tvNickName;
	private TextView tvSign;
	private int uid = Contants.DEFAULT_UID;
	private NDImageView userHeadView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// mContext must be set before initControl and initdata, which both read NDSaveData with
		// it. initControl must also run first, because initdata writes into the views it looks up.
		mContext = this;
		initControl();
		initdata();
	}

	private  void initdata() {
		String tempString = NDSaveData.getUserInfo(Contants.NICKNAME , mContext).toString();
		tvNickName.setText(tempString);
		tempString = NDSaveData.getUserInfo(Contants.SIGN , mContext).toString();
		if(!StringUtils.isEmpty(tempString)){
			tvSign.setText(tempString);
		}else{
			// An empty stored signature shows this placeholder instead of a blank line.
			tvSign.setText("这位同学很懒，什么也没有留下");
		}
		tempString = NDSaveData.getUserInfo(Contants.PIC , mContext).toString();
		// Loads the stored avatar URL asynchronously as a circle image. The handler rounds the
		// bitmap only for the circle type and returns null for scaling and for other types.
		userHeadView.setImageUrl(tempString, NDCacheManager.getInstance().getImageLoader(), 0,0,true, NDAsyncImageDefine.ImageType.CICLE_IMAGE, new NDImageHandleInterface() {
			
			@Override
			public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
				return null;
			}
			
			@Override
			public Bitmap handleBitmapShape(Bitmap bitmap, NDAsyncImageDefine.ImageType imageType) {
				if(NDAsyncImageDefine.ImageType.CICLE_IMAGE == imageType){
					return NDBitmapScaledAndHandled.toRoundBitmap(bitmap);
				}
				return null;
			}
		});
		tempString = NDSaveData.getUserInfo(Contants.ADDRESS , mContext).toString();
		if(!StringUtils.isEmpty(tempString)){
			tvArea.setText(tempString);
		}else{
			tvArea.setText(R.string.no_area);
		}
		tempString = NDSaveData.getUserInfo(Contants.EMAIL , mContext).toString();
		tvEmail.setText(tempString);	
			// The email row is always clickable. The mobile row below gets a listener only when no
			// mobile is stored, so a bound number cannot be changed from this screen.
			View toChangeEmail = findViewById(R.id.to_chang_bindemail_big);
			toChangeEmail.setOnClickListener(this);
		tempString = NDSaveData.getUserInfo(Contants.MOBILE , mContext).toString();
		if(!StringUtils.isEmpty(tempString)){
			tvMobile.setText(tempString);
		}else{
			View toBangMobile = findViewById(R.id.to_chang_bindmobile_big);
			toBangMobile.setOnClickListener(this);
		}
	}	
	private void initControl() {
		ImageView backToMain = (ImageView)findViewById(R.id.back_to_main_main);
		backToMain.setOnClickListener(this);
		userHeadView = (NDImageView)findViewById(R.id.userinfo_head);
		tvNickName = (TextView)findViewById(R.id.user_info_nick_name);
		tvSign = (TextView) findViewById(R.id.user_info_user_sign);
		
		userHeadChange = findViewById(R.id.change_head_item);
		userSexChange = findViewById(R.id.change_user_sex_item);

		tvEmail = (TextView) findViewById(R.id.user_info_user_email);
		tvMobile = (TextView) findViewById(R.id.user_info_user_mobile);
		tvArea = (TextView) findViewById(R.id.user_info_user_region);
		
		sexText = (TextView) findViewById(R.id.sex_choice);

		userHeadView.setDefaultImageResId(R.drawable.user_default_pictuer);
		userHeadView.setErrorImageResId(R.drawable.user_default_pictuer);
		userHeadChange.setOnClickListener(this);
		
		userSexChange.setOnClickListener(this);
		// Stored "male" and "female" map to their labels. Any other value, including empty, shows
		// the secret label.
		String sexString = NDSaveData.getUserInfo(Contants.SEX , mContext).toString();
		if(sexString.equals("male")){
			sexText.setText("男");
		}else if(sexString.equals("female")){
			sexText.setText("女");
		}else{
			sexText.setText("保密");
		}	
		ArrayAdapter<String> adapter =  new ArrayAdapter<String>(this, R.layout.my_spinner_text,
		items);
		adapter.setDropDownViewResource(R.layout.drop_down_item);
		View toChangeArea = findViewById(R.id.user_info_area_big);
		toChangeArea.setOnClickListener(this);
		View toChangNickname =findViewById(R.id.user_info_nick_name_big);
		toChangNickname.setOnClickListener(this);
		View toChangSign = findViewById(R.id.user_info_user_sign_big);
		toChangSign.setOnClickListener(this);
	}
	private void refreshAfterLogin() {
		
	}
	// switch user sex
	public  void changeSex(int id) {
		// Kept in a field because the server callback reads it later. An id outside 0 to 2 leaves
		// sex at its previous value, so the callback sets no label but still toasts and re-saves
		// the old sex.
		sexId = id;
	
		if(id == 0){
			sex = "male";
		}else if(1 == id){
			sex = "female";
		}else if(2 == id){
			sex = "secret";
		}
		NDUserImpl userImp = new NDUserImpl();
		// The label and stored sex change only inside the success branch, so a failed update
		// leaves both as they were.
		userImp.user_info_update("", "", sex, new NDAnalyzeBackBlock<Object>() {
			
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult result, Object data) {
				if(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()){
					if(sexId == 0){
						sexText.setText("男");
					}else if(1 == sexId){
						sexText.setText("女");
					}else if(2 == sexId){
						sexText.setText("保密");
					}
					UIHelper.ToastMessage(mContext, "修改成功");
					NDSaveData.EditUserInfo(Contants.SEX, sex , mContext);	
				}
			}
		}, mContext);
		
	}
	/**
	 * Shared by newPhoto, the camera result branch and setPicToView. The camera writes
	 * temphead.jpg here, and the cropped avatar is written to head.jpg here.
	 */
	private static String path = Contants.IMAGE_PATH + "/myHead/";// sd路径
	private int sexId;
	
	public  void newPhoto() {
			// Creates the directory before launching the camera, so the camera can write
			// temphead.jpg at the EXTRA_OUTPUT location.
			new File(path).mkdirs();
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path,
					"temphead.jpg")));// 获取文件
			startActivityForResult(cameraIntent, 4);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
	}
	
    public  void localPhoto() {
			// Request code 3. The returned content URI goes straight to cropPhoto.
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(pickIntent, 3);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}
	// The data back from other Activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Each branch needs both its request code and RESULT_OK, so a cancelled editor or picker
		// changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NAMEREQUSET && resultCode == RESULT_OK) {
			newNickName = data.getStringExtra("username");
			tvNickName.setText(newNickName);
		}
		if (requestCode == EMAILREQUSET && resultCode == RESULT_OK) {
			String email = data.getStringExtra("email");
			tvEmail.setText(email);
		}
		if (requestCode == AREAREQUSET && resultCode == RESULT_OK) {
			String area = data.getStringExtra("area");
			tvArea.setText(area);
		}
		if (requestCode == MOBILEREQUSET && resultCode == RESULT_OK) {
			String mobile = data.getStringExtra("mobile");
			tvMobile.setText(mobile);
		}
		if (requestCode == SIGNREQUSET && resultCode == RESULT_OK) {
			String newUserSign = data.getStringExtra("usersign");
			// An empty returned signature keeps the text already shown.
			if (!newUserSign.isEmpty()) {// 判断签名是否为空
				tvSign.setText(newUserSign);
			}
		}
		if (requestCode == 3 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			cropPhoto(uri);
		}
		if(requestCode == 4 && resultCode == RESULT_OK){
			// The camera wrote its image to the EXTRA_OUTPUT file, so this branch reads that file
			// and ignores the data intent.
			File temp = new File(path + "temphead.jpg");
			cropPhoto(Uri.fromFile(temp));// 裁剪图片
		}
		if(requestCode == 5 && resultCode == RESULT_OK){
			if (data != null) {
				  Bundle extras = data.getExtras();
				  // The crop step returns its bitmap inline under "data" because cropPhoto sets
				  // return-data.
				  head = (Bitmap) extras.getParcelable("data");
				  if (head != null) {
					  // The file is written before the upload because the upload is given the path
					  // of head.jpg, not the bitmap.
					  setPicToView(head);// 保存在SD卡中
					  String fileName = path + "head.jpg";
					  
					  NDUserImpl userImp = new NDUserImpl();
					  userImp.user_avatar_upload(fileName ,new NDAnalyzeBackBlock<Object>() {
						
						@Override
						public void OnAnalyzeBackBlock(NDCommonResult result,
								Object data) {
							if(NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result.getResultCode()){
								// The result description is parsed as JSON. Only an "avatar" field
								// stores the URL, notifies listeners of USER_LOGIN_ACTION and
								// shows the new bitmap. A JSON error is only logged.
								String json = result.getResultDesc();
								try {
									JSONObject jsonObj = new JSONObject(json);
									if(jsonObj.has("avatar")){
										String headurl =jsonObj.getString("avatar");
										NDSaveData.EditUserInfo(Contants.PIC, headurl, mContext);
										UIHelper.ToastMessage(mContext, "修改成功");
										sendBroadcast(new Intent(Contants.USER_LOGIN_ACTION));
										userHeadView.setImageBitmap(head);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, mContext);			  
				  }
			}
		}
	}

	/**
	 * Asks the system crop activity for a square (1:1) 150 by 150 image, returned inline in the
	 * result intent under request code 5.
	 */
	public  void cropPhoto(Uri uri) {
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
		intent.putExtra("aspectX", 1); // 放大、缩小比例的X
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150); // 这里是输出格式的大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 5);// 启动剪裁

		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		
		
	}



	/**
	 * Returns without writing if external storage is not mounted. Otherwise it overwrites head.jpg
	 * with a quality-100 JPEG.
	 */
	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return;
		}

		File file = new File(path);
		file.mkdirs();// 创建文件夹

		String fileName = path + "head.jpg";// 图片名字

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把数据写入文件

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Flush and close happen in finally, so the stream is released even when compress
			// fails.
			if (fos != null) {
				try {
					// 关闭流
					fos.flush();
					fos.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onClick(View view) {
		// Dispatches by view id. Editor rows launch activities with the request codes that
		// onActivityResult checks.
		switch (view.getId()) {
		case R.id.back_to_main_main:
			finish();
			break;
		case R.id.change_head_item:
			ChangeUserHeadPopWindow headPopWindow = new ChangeUserHeadPopWindow(this);
			headPopWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.user_info_nick_name_big:
			Intent itChangeNick = new Intent(this, ChangeNickName.class);
			// The nickname editor receives the text shown on screen.
			itChangeNick.putExtra("oldusername", tvNickName.getText().toString());
			startActivityForResult(itChangeNick, NAMEREQUSET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.user_info_user_sign_big:
			Intent itChangeSign = new Intent(this, ChangeUserSign.class);
			// The signature editor receives the stored value, not the view text, so the
			// placeholder shown for an empty signature is never passed on as a real signature.
			itChangeSign.putExtra("oldusersign", NDSaveData.getUserInfo(Contants.SIGN , mContext).toString());
			startActivityForResult(itChangeSign, SIGNREQUSET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.change_user_sex_item:
			ChangeUserSexPopWindow sexPopWindow = new ChangeUserSexPopWindow(this);
			sexPopWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.user_info_area_big:
			Intent itChangeArea = new Intent(this, PersonAddressActivity.class);
			itChangeArea.putExtra("address",  NDSaveData.getUserInfo(Contants.ADDRESS , mContext).toString());
			startActivityForResult(itChangeArea, AREAREQUSET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.to_chang_bindemail_big:
			Intent intent = new Intent(this,BindUserEmail.class);
			startActivityForResult(intent, EMAILREQUSET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.to_chang_bindmobile_big:
			Intent it = new Intent(this,BindUserMobile.class);
			startActivityForResult(it, MOBILEREQUSET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
			
		}
	}
	
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Contants.USER_LOGIN_ACTION)) {
				 refreshAfterLogin();
			}
		}
		
	};
	
	
	
}
