/*
 * Draws a small battery icon whose fill follows the device battery level. While attached to a
 * window the view listens for battery broadcasts; the receiver turns level and scale into a
 * percentage through setPower and sets a status of charging, low or normal, and invalidate makes
 * onDraw repaint. onDraw picks the picture from that status, always inside a fixed 50 by 30 pixel
 * outline with a head on the right. The status field is static, so every BatteryView shares it.
 */
package com.cyvara.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class BatteryView extends View {
	private static final int DEFUALT_HEIGHT = 31;
	private static final int DEFUALT_WIDTH = 56;
	
	private static final int battery_status_charging = 1;
	private static final int battery_status_low = 2;
	private static final int battery_status_normal = 3;
	private static int battery_status_now = battery_status_normal ;

	/**
	 * Percentage that sets the fill width; setPower clamps only negative values. Starting at 100
	 * shows a full bar until the first broadcast arrives.
	 */
	private int mPower = 100;

	public BatteryView(Context context) {
		super(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.setPriority(Integer.MAX_VALUE);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current state is delivered right
		// after registering; this registration must be undone in onDetachedFromWindow.
		this.getContext().registerReceiver(batteryChangedReceiver, intentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// relies on the registration made in onAttachedToWindow.
		this.getContext().unregisterReceiver(batteryChangedReceiver);
	}

	private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        if(Intent.ACTION_BATTERY_CHANGED == intent.getAction()) {          
	            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);  
	            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);  
	            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);  
	              
	            Log.d("BatteryView", "BatteryView  level: " + level + "scale : " + scale +"status :" +status);
	            // Charging is handled first: the status is set and the method returns before the
	            // level or the low/normal branch, so the fill keeps its last width.
	            if(BatteryManager.BATTERY_STATUS_CHARGING  == intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {//in charging	            	
	            	battery_status_now = battery_status_charging;
	            	BatteryView.this.invalidate();
	            	return;
	            }  
	  
	            // Example: level 45 with scale 100 gives 45; level 9 with scale 10 gives 90.
	            // Integer division drops any remainder.
	            int power = level * 100 / scale;   
	            Log.d("Deom", "电池电量：:" + power);  
	            BatteryView.this.setPower(power);
	            Log.d("Deom", "电池电量：:" + power);
	        }  
	          
	        // A level change falls to the else branch and resets the status to normal, which also
	        // clears an earlier low state; setPower has already called invalidate.
	        if(Intent.ACTION_BATTERY_LOW == intent.getAction()) {            
	            battery_status_now = battery_status_low;
	            BatteryView.this.invalidate();
	        } else {
	        	battery_status_now = battery_status_normal;	        	
	        }
	    }  
	};  

	@Override	
	protected void onDraw(Canvas canvas) {    

		super.onDraw(canvas);

		int battery_left = 0;
		int battery_top = 0;
		int battery_width = 50;
		int battery_height = 30;	
		int battery_head_width = 6;
		int battery_head_height = 6;
		int battery_inside_margin = 6;

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);	
		
		// The outline runs from (0,0) to (50,30) in raw pixels, whatever size onMeasure produced.
		RectF rect = new RectF(battery_left,battery_top,battery_width ,battery_height);
		canvas.drawRoundRect(rect, 8, 8, paint);
		float powerRatio = (float)mPower / 100;
		
		// draw battery
		Paint paintDraw = new Paint(paint);
		paintDraw.setStyle(Style.FILL);
		switch(battery_status_now) {
		case battery_status_charging:
			paintDraw.setColor(Color.WHITE);
			Path path = new Path();
			// Two filled triangles meet at (25,15): one from the inner top-left corner (6,6) down
			// to (28,24), the other from (44,24) up to (23,6).
			path.moveTo(battery_inside_margin, battery_inside_margin);
			path.lineTo(25,15);
			path.lineTo(28,24);
			canvas.drawPath(path, paintDraw);
			path.reset();
			path.moveTo(battery_width - battery_inside_margin, 24);
			path.lineTo(25,15);
			path.lineTo(23,battery_inside_margin);
			path.close(); 
			canvas.drawPath(path, paintDraw);
			break;
			
		case battery_status_low:
			paintDraw.setColor(Color.RED);
			if (powerRatio != 0)	{
				// Right edge is (50-6)*powerRatio. Example: mPower 50 gives 22. Below 16% it is not right
				// of the left edge at 6, so nothing is filled.
				Rect powerDraw = new Rect(
						battery_left + battery_inside_margin,
						battery_top + battery_inside_margin,
						(int)((battery_width - battery_inside_margin) *powerRatio),
						battery_height - battery_inside_margin);
				canvas.drawRect(powerDraw, paintDraw); 
			}	    
			break;
			
		case battery_status_normal:
			paintDraw.setColor(Color.WHITE);
			// The same bar as the low case, drawn in white; with mPower 100 it spans x 6 to 44 and
			// y 6 to 24.
			if (powerRatio != 0)	{
				Rect powerDraw = new Rect(
						battery_left + battery_inside_margin,
						battery_top + battery_inside_margin,
						(int)((battery_width - battery_inside_margin) *powerRatio),
						battery_height - battery_inside_margin);
				canvas.drawRect(powerDraw, paintDraw); 
			}	    
			break;	
		}	
		
		paintDraw.setColor(Color.WHITE);
		// The head is a 6 by 6 block beside the body, from (50,12) to (56,18); its right edge
		// equals DEFUALT_WIDTH.
		RectF rectPower = new RectF(
				battery_left + battery_width,
				battery_top + battery_height / 2 - battery_head_height / 2,
				battery_width + battery_head_width,
				battery_height / 2 + battery_head_height / 2);
		canvas.drawRoundRect(rectPower, 1, 1, paintDraw);
	}

	@Override	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = measureDemission(DEFUALT_WIDTH,widthMeasureSpec);
		int measureHeight = measureDemission(DEFUALT_HEIGHT,heightMeasureSpec);
		setMeasuredDimension(measureWidth,measureHeight);
	}

	/**
	 * EXACTLY takes the parent's size, AT_MOST the smaller of the default and the limit,
	 * UNSPECIFIED the default. Example: width AT_MOST 40 gives 40, AT_MOST 100 gives 56.
	 */
	private int measureDemission(int defualtSize, int measureSpec) {
		int size = defualtSize;
		int mode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);	  
		switch (mode) {	 	
		case MeasureSpec.EXACTLY:    size = specSize;  	break;
		case MeasureSpec.AT_MOST:    size = Math.min(size, specSize);	break;		
		case MeasureSpec.UNSPECIFIED: break;	
		}

		return size;	
	}

	public void setPower(int power) {
		mPower = power;
		if (mPower < 0) {
			mPower = 0;
		}
		invalidate();
	}
}
