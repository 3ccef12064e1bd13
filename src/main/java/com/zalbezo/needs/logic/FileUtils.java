/*
 * Storage helpers: a readable byte-size formatter, total and free space of a path via StatFs, and
 * detection of a second mounted storage volume. The volume check uses reflected hidden
 * StorageManager methods to get the list of volume paths and then the state of the second path. A
 * reflection failure is printed and becomes a null result, which callers see as no second card.
 */
package com.zalbezo.needs.logic;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class FileUtils {
	
    public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		// Zero is reported as 0MB, not 0B. Each branch needs strictly more than its unit, so
		// exactly 1024 gives 1024.00B, 1536 gives 1.50KB and 3221225472 gives 3.00GB.
		if(fileS == 0){
			fileSizeString = "0MB";
		} else if (fileS > 1024*1024*1024) {
			fileSizeString = df.format((float) fileS /1024 /1024/ 1024) + "GB";
		}else if(fileS > 1024*1024){
			fileSizeString = df.format((float) fileS /1024 /1024) + "MB";
		}else if(fileS > 1024){
			fileSizeString = df.format((float) fileS /1024) + "KB";
		}else{
			fileSizeString = df.format(fileS) + "B";
		}
		return fileSizeString;
	}
    
    public static boolean isTwoSdcard(Context context) {
    	boolean flag=false;
    	if(context!=null){
    		String[] strs=storageList(context);
        	// The second listed path is treated as the extra card; with only one path, or when the
        	// lookup fails, the result is false.
        	if(strs!=null && strs.length>=2){
        		flag=checkSDCardMount(strs[1],context);
        	}
    	}
		return flag;
	}
    
	private static boolean checkSDCardMount(String path,Context context){
		boolean bret = false;
		if(path != null){
			StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			String state = null;
			try {
				// hidden API, looked up by reflection
				Method getVolumeState = mStorageManager.getClass().getMethod("getVolumeState", String.class);
				state = (String)getVolumeState.invoke(mStorageManager,path);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// A failed lookup leaves state null, which never equals MEDIA_MOUNTED, so the answer
			// is false.
			bret = Environment.MEDIA_MOUNTED.equals(state);
		}
		
		return bret;
	}
	
	public static long getAllSDSize(String path){  
        StatFs sf = new StatFs(path);  
        // Block size and block count are held as longs before multiplying, so the product of a
        // large volume does not overflow int range.
        long blockSize = sf.getBlockSize();  
        long allBlocks = sf.getBlockCount();  
        return allBlocks * blockSize;  
    }  
      
    public static long getAvailaleSDSize(String path){  
        StatFs sf = new StatFs(path);  
        long blockSize = sf.getBlockSize();  
        long availableBlocks = sf.getAvailableBlocks();  
              
        return availableBlocks * blockSize;  
    }
    
    public static String[] storageList(Context context){
    	String[] strs=null;
    	 StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    	 try {
    		// hidden API, looked up by reflection
    		Method getVolumePaths = mStorageManager.getClass().getMethod("getVolumePaths");
			// Stays null if reflection fails, so callers must check for null before use.
			strs=(String[])getVolumePaths.invoke(mStorageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} 
 		return strs;
    }	
}
