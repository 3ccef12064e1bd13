/*
 * Declares an image uploader class holding a count, uid and fid, all starting at zero.
 */
package com.zalbezo.needs.app.utils;

/**
 * 图片上传类
 * 
 */
public class ImagesUploader  {

    private int count = 0;
    
    private int uid = 0;
    private int fid = 0;
   
}
