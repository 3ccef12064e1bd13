/*
 * Saves a bitmap as a new JPEG entry in the shared image store through MediaStore and the
 * ContentResolver, naming the entry after the current time in milliseconds.
 */
package com.cyvara.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

public class ScreenShot {

	/**
	 * Adds the bitmap to the device's picture gallery as a JPEG.
	 */
	public static void saveImageToGallery(Context context, Bitmap bitmap) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		OutputStream out = null;
		try {
			// insert returns the new entry's address, or null, and on null nothing is written.
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				out = resolver.openOutputStream(uri);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not compression failed. Errors are only printed, so
			// the caller cannot tell that a save failed.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
