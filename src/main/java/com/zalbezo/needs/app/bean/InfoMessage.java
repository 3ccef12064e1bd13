/*
 * Shows toast messages from any thread by posting the work to the main looper and reusing one
 * shared Toast. A later message replaces the text and duration of the previous toast instead of
 * queuing a new one. The string and resource-id overloads both pass a short duration to the
 * three-argument method.
 */
package com.zalbezo.needs.app.bean;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

	/**
	 * show a toast message
	 */
	public class InfoMessage {
		/**
		 * Bound to the main looper, so every posted Runnable touches the Toast on the UI thread,
		 * whatever thread the caller is on.
		 */
		private static Handler handler = new Handler(Looper.getMainLooper());
	    private static Toast toast = null;
	    private static Object synObj = new Object();
	    /**
	     * Build.VERSION.SDK is a string, so it is parsed once to compare against version codes.
	     */
	    private static int sysVersion = Integer.parseInt(Build.VERSION.SDK);
	 
	     public static void showMessage(Context act, final String msg) {
	          showMessage(act, msg, Toast.LENGTH_SHORT);
	     }
	     
	     public static void showMessage(Context act,int msg) {
	          // The resource id is resolved on the calling thread, before anything is posted.
	          showMessage(act, act.getResources().getString(msg), Toast.LENGTH_SHORT);
	     }
	     
	     public static void showMessage(final Context act, final String msg,final int len) {
	          handler.post(new Runnable() {
	         @Override
	         public void run() {
	              synchronized (synObj) {
	                   if (toast != null) {              
	                          // Only on API level 14 or lower is the old toast cancelled before it
	                          // is reused.
	                          if(sysVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	                              toast.cancel();
	                          }                    
	                          toast.setText(msg);
	                          toast.setDuration(len);
	                   }
	                   else {
	                        // Created once, with the context of the first caller; every later call
	                        // reuses this Toast and that context.
	                        toast =  Toast.makeText(act, msg, len);
	                        //方案一：类似于手机在下方出现toast;方案二(注释掉即可):手机中间出现toast
	                        toast.setGravity(Gravity.BOTTOM, 0, 0);
	                   }
	                   toast.show();
	              }
	         }
	          });
	     }
	}
