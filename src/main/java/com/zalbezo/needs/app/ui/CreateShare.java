/*
 * Shows a share screen whose clicks all go through one onClick that switches on the view id. The
 * back and post controls both close the screen. Each of the two share rows flips its checkbox
 * image by the parity of its own click counter. The photo tile opens the camera with an output
 * file, and the answer comes back in onActivityResult under PHOTOREQUSET.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.needs.base.NDImageView;
import com.dalvodex.app.R;

import java.io.File;

public class CreateShare extends Activity implements View.OnClickListener{
	/**
	 * Request code passed to the camera and matched in onActivityResult.
	 */
	public static final int PHOTOREQUSET = 1 ;
	/**
	 * Click counters; an odd count means selected, so both rows start unselected.
	 */
	private int friendsClicks = 0;
	private int zoneClicks = 0;
	private ImageView shareFriends;
	private ImageView shareQQZone;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_share);
        ImageView back = (ImageView)findViewById(R.id.share_imageview_gohome);
        back.setOnClickListener(this);
        TextView post = (TextView)findViewById(R.id.textview_share_ok);
        post.setOnClickListener(this);
        NDImageView addPhoto = (NDImageView)findViewById(R.id.share_add_photo);
        addPhoto.setOnClickListener(this);
        shareFriends = (ImageView)findViewById(R.id.share_friends);
        shareQQZone = (ImageView)findViewById(R.id.share_qq_zone);
        // The whole rows take clicks, not just the checkbox images.
        findViewById(R.id.all_share_friends).setOnClickListener(this);
        findViewById(R.id.all_share_qq_zone).setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_imageview_gohome:
			this.finish();
			break;
		// Posting only closes the screen, the same as back.
		case R.id.textview_share_ok:
			this.finish();
			break;
		case R.id.all_share_friends:
			friendsClicks++;
		    // First click makes the count 1 (odd), showing the selected box; the second makes it
		    // 2, showing the empty box.
		    if(friendsClicks % 2 == 0){
		    	shareFriends.setBackgroundResource(R.drawable.common_checxbox_null);	
		    }else{
		    	shareFriends.setBackgroundResource(R.drawable.common_checxbox_sel);
		    }
			break;
			
		case R.id.all_share_qq_zone:
			zoneClicks++;
		    if(zoneClicks % 2 == 0){
		    	shareQQZone.setBackgroundResource(R.drawable.common_checxbox_null);	
		    }else{
		    	shareQQZone.setBackgroundResource(R.drawable.common_checxbox_sel);
		    }
			break;
		case R.id.share_add_photo:
			// EXTRA_OUTPUT asks the camera app to write the full image to photo.jpg in the root of
			// external storage.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "photo.jpg")));
			startActivityForResult(intent, PHOTOREQUSET);
			// Slides the camera screen in from the right.
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		default:
			break;
		}
	}
	    @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);  
	        // Acts only when the camera returns success for this request code.
	        if (requestCode == PHOTOREQUSET && resultCode == RESULT_OK) {  
	        	File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
	        }  
	    }  
	
}
