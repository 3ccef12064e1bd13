/*
 * Declares bitmap reshaping for an ImageType, and scaling to a new width and height.
 */
package com.zalbezo.needs.base;

import android.graphics.Bitmap;

public  interface NDImageHandleInterface {
     Bitmap handleBitmapShape(Bitmap oldBitmap, NDAsyncImageDefine.ImageType imageType);
     Bitmap scaleBitmap(Bitmap getBitmap, int newWidth, int newHeight);
}
