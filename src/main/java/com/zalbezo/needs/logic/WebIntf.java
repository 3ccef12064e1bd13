/*
 * Bridges WebView actions to native screens. Most methods take a WebView and a JSON string, read
 * fields with JSONObject or map the whole payload with Gson onto LessonNote or course, and pack
 * the result into a Bundle. They then start an activity from the stored context. Parse errors in
 * these methods are caught and printed, so no screen opens. A static helper replaces the shared
 * WebView cookie store with the Set-Cookie headers of a response.
 */
package com.zalbezo.needs.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.zalbezo.needs.app.ui.NDCourseListActivity;
import com.zalbezo.needs.app.ui.NDMyCourseListActivity;
import com.zalbezo.needs.app.ui.NDShowHtmlActivity;
import com.zalbezo.needs.app.ui.NoteDetailActivity;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDLog;
import com.zalbezo.needs.logic.Model.LessonNote;
import com.zalbezo.needs.logic.Model.course;
import com.google.gson.Gson;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WebIntf {

	/**
	 * Log tag used when synCookies records each cookie it stores.
	 */
	private static final String TAG = WebIntf.class.getSimpleName();
	private Context context;	
	/**
	 * Stores ctx without a null check; every screen launch below goes through it.
	 */
	public WebIntf(Context ctx){
		
		this.context = ctx;
	}
	/**
	 * Request code passed to startActivityForResult in showcourseDetail, so results from
	 * ShowNeedActivity come back tagged with 1.
	 */
	public final static int videocourse_showneeds = 1;//显示需求标识

	public void showPage(WebView mWebView, String json) {
	}
	
	/**
	 * First clears every cookie, then stores each Set-Cookie header value under url, matching the
	 * header name case-insensitively, and finally syncs. For example, headers Set-Cookie a=1 and
	 * SET-COOKIE b=2 leave only a=1 and b=2 for url, while a header array with no Set-Cookie
	 * entries just empties the store.
	 */
	public static void synCookies(Context context, String url, Header[] headers) {
		// for cookie usage
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Removes cookies for every site, not only url, so the store ends up holding just the
		// headers copied below.
		cookieManager.removeAllCookie();
		for (int i = 0; i < headers.length; ++i) {
			Header header = headers[i];
			if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
				cookieManager.setCookie(url, header.getValue());
				NDLog.d(TAG, "Set-Cookie:" + header.getValue());
			}
		}
		// Flushes the changes so a WebView that later loads url sees the new cookies.
		CookieSyncManager.getInstance().sync();
	}
	//本地跳转
	public void showWebPage(WebView mWebView, String router, String templete) {
		// Passes router and the template string unchanged as the extras router and json to
		// NDShowHtmlActivity, with no parsing here.
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putString("router", router);
		bundle.putString("json", templete);
		intent.putExtras(bundle);
		intent.setClass(context, NDShowHtmlActivity.class);
		context.startActivity(intent);
	}
	//显示笔记详情
	public void shownoteDetail(WebView webView, String json){
		// Maps the whole JSON onto LessonNote and passes it as a Serializable under NOTE_DETAIL.
		// Catching Exception means malformed JSON only prints a stack trace and opens nothing.
		try{
			Gson gson = new Gson();
			LessonNote ln = gson.fromJson(json, LessonNote.class);
			Intent intent=new Intent(context,NoteDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("NOTE_DETAIL",ln);
			intent.putExtras(bundle);
			context.startActivity(intent);	    
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	//显示课程详情
	public void showcourseDetail(WebView mWebView, String json ){
		// type defaults to empty, so a payload without a type key skips the launch instead of
		// throwing.
		String type = "";
		try{
			JSONObject jsonObj = new JSONObject(json);
			if(jsonObj.has("type")){
				type = jsonObj.getString("type");	
			}
			
			// Only type video opens ShowNeedActivity, and any other type returns silently. The
			// same JSON is then parsed a second time, by Gson into course.
			if("video".equals(type)){					
				Gson gson = new Gson();
				course cinfo = gson.fromJson(json, course.class);
				Intent intent = new Intent();
				intent.setClass(context, ShowNeedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("course",  cinfo);
				// The next line casts context to Activity in order to start for a result, so this
				// method needs the WebIntf to have been built with an Activity.
				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent,videocourse_showneeds);
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	//显示课程列表
	public void showcourselist(WebView webView, String json){
		// All three values default to empty strings, so missing keys still produce extras and
		// never null.
		String academyid = "";
		String academyname = "";
		String categroyid = "";		
		try {							
			JSONObject jsonObj = new JSONObject(json);
			// Accepts two payload shapes. If showCategory is present, id is the academy and
			// categoryId is the category. Otherwise academyId, name and id supply the academy id,
			// academy name and category id. For example, {"academyId":"3","name":"Art","id":"7"}
			// gives academy 3, name Art and category 7.
			if(jsonObj.has("showCategory")){    //从学院过来的
			   if(jsonObj.has("id"))
				academyid = jsonObj.getString("id");
			    if(jsonObj.has("academyName"))
			    academyname = jsonObj.getString("academyName");
			    if(jsonObj.has("categoryId"))
			    categroyid = jsonObj.getString("categoryId");
			}else{    
				if(jsonObj.has("academyId"))                              //其他过来的
				  academyid = jsonObj.getString("academyId");
				if(jsonObj.has("name"))
				  academyname = jsonObj.getString("name");
				if(jsonObj.has("id"))
				   categroyid = jsonObj.getString("id");
				
			}
			
			// The launch sits inside the try, so a parse error opens no list.
			Intent intent = new Intent();
			intent.setClass(context, NDCourseListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(Contants.ACADEMY_ID, academyid);
			bundle.putString(Contants.CATEGORY_ID, categroyid);
			bundle.putString(Contants.ACADEMY_NAME, academyname);
			intent.putExtras(bundle);
			context.startActivity(intent);

		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	//显示课程
			public void showcourse(WebView webView, String json){
				// Unlike showcourseDetail, this checks no type and uses startActivity, so any
				// course payload opens ShowNeedActivity and no result comes back.
				try{
					Gson gson = new Gson();
					course item = gson.fromJson(json, course.class);
					Intent intent = new Intent();
					intent.setClass(context, ShowNeedActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("course",  item);
					intent.putExtras(bundle);
					context.startActivity(intent);
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
	//我的课程
	public void showMyCourselist(WebView webView, String json){
		// The category name is read from the key categroyName exactly as spelled; any other key
		// leaves it as an empty string.
		String academyid = "";
		String academyname = "";
		String categroyid = "";		
		String categroyname = "";		
		try {							
			JSONObject jsonObj = new JSONObject(json);						
				if(jsonObj.has("id"))
				  academyid = jsonObj.getString("id");
				if(jsonObj.has("academyName"))
				  academyname = jsonObj.getString("academyName");
				if(jsonObj.has("categoryId"))
				   categroyid = jsonObj.getString("categoryId");
				if(jsonObj.has("categroyName"))
				   categroyname = jsonObj.getString("categroyName");
				
			
			// Unlike showcourselist, this also sends CATEGORY_NAME and targets
			// NDMyCourseListActivity.
			Intent intent = new Intent();
			intent.setClass(context, NDMyCourseListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(Contants.ACADEMY_ID, academyid);
			bundle.putString(Contants.CATEGORY_ID, categroyid);
			bundle.putString(Contants.CATEGORY_NAME, categroyname);
			bundle.putString(Contants.ACADEMY_NAME, academyname);
			intent.putExtras(bundle);
			context.startActivity(intent);

		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	//显示所有的推荐课程
		public void showAllRecommendCourse(WebView webView, String json){
				// Ignores json and opens NDCourseListActivity with RECOMMENDED set to "1", a fixed
				// academy name, and no academy or category ids.
				Intent intent = new Intent();
				intent.setClass(context, NDCourseListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(Contants.RECOMMENDED, "1"); //推荐的标识
				bundle.putString(Contants.ACADEMY_NAME, "推荐课程");				
				intent.putExtras(bundle);
				context.startActivity(intent);
	
				
			}

}
