/*
 * Shows a course's description. The course id travels in the fragment arguments, and a course
 * summary request fills a WebView with the description HTML once the server answers. With no
 * description, the host activity is switched to another page instead. A second path renders the
 * description into a TextView and fetches inline images through Volley. Each image is cached on
 * disk under the MD5 of its URL, and the text is rendered again once a download finishes.
 */
package com.zalbezo.needs.app.ui.playvideo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.ui.ShowNeedActivity;
import com.zalbezo.needs.app.utils.MD5;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDImageView;
import com.zalbezo.needs.logic.Model.coursesummary;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @ClassName: CourseIntroductionFragment
 * @Description: 课程介绍
 **/

@SuppressLint("ValidFragment")
public class CourseIntroductionFragment extends Fragment {
	private String courseId;
	private coursesummary coursesummarydata;
	private NDCourseImpl coureseapi = new NDCourseImpl();
	private View contextView;
	private WebView wv_abuout ;
	/**
	 * Stores the id under "courseId", which onCreate reads back. Arguments are kept when the
	 * system recreates the fragment.
	 */
	public static CourseIntroductionFragment newInstance(String courseId) {
		CourseIntroductionFragment fragment = new CourseIntroductionFragment();
		Bundle args = new Bundle();
		args.putString("courseId", courseId);
		fragment.setArguments(args);
		return fragment;
	}

	public CourseIntroductionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			courseId = getArguments().getString("courseId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.teacher_info_fragment,
				container, false);

		TextView tv = (TextView) contextView.findViewById(R.id.teacher_info);
		String text = getArguments().getString("arg");
		
		wv_abuout = (WebView)contextView.findViewById(R.id.webView_courseAbout);
		// SINGLE_COLUMN fits the HTML to the view's width, and JavaScript stays off for the loaded
		// description.
		wv_abuout.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv_abuout.getSettings().setJavaScriptEnabled(false);
		
		// The request starts only after wv_abuout is assigned, because the callback writes into
		// it.
		initView();
		return contextView;
	}

	private void initView() {
		// The call is asynchronous and the result arrives in the callback. Any code other than
		// success leaves the WebView empty.
		coureseapi.course_summary(courseId, "",
				new NDAnalyzeBackBlock<coursesummary>() {

					@Override
					public void OnAnalyzeBackBlock(
							NDCommonResult commonResult, coursesummary data) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							coursesummarydata = data;
							InitWebViewData(coursesummarydata);
						}
					}
				}, getActivity());

	}
	
	private void InitWebViewData(coursesummary coursesummarydata){
		String htmlData= coursesummarydata.getAbout();
		// A missing or empty description sends the host to page index 1. The host must be a
		// ShowNeedActivity, or the cast fails.
		if(!StringUtils.isEmpty(htmlData)){
			// Makes every image full width: for example, <img src="a.png"> becomes <img
			// width="100%" src="a.png">.
			String html = htmlData.replace("<img", "<img width=\"100%\""); 
			wv_abuout.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}else{
			//跳转到课程大纲
			((ShowNeedActivity)getActivity()).setCurrentViewPage(1);
		}
	}
	
	/**
	 * Set by InitViewByData and read again by the image download callback, which renders the text
	 * into it once more.
	 */
	private TextView classDetail;
	private void InitViewByData(coursesummary coursesummarydata) {
		TextView teacherName = (TextView) contextView
				.findViewById(R.id.teacher_name);
		TextView teacherJob = (TextView) contextView
				.findViewById(R.id.teacher_job);
		TextView teacherInfo = (TextView) contextView
				.findViewById(R.id.teacher_info);
		NDImageView imgv = (NDImageView) contextView
				.findViewById(R.id.teacher_head);
		// Only the first teacher in the list is shown. A null or empty list leaves the teacher
		// views as inflated.
		if (coursesummarydata.getTeachers() != null
				&& coursesummarydata.getTeachers().size() > 0) {
			teacherName.setText(coursesummarydata.getTeachers().get(0)
					.getTruename());
			teacherJob.setText(coursesummarydata.getTeachers().get(0)
					.getTitle());
			teacherInfo.setText(Html.fromHtml(coursesummarydata.getTeachers()
					.get(0).getAbout()));

			imgv.setImageUrl(coursesummarydata.getTeachers().get(0)
					.getAvatar(), NDCacheManager.getInstance().getImageLoader());
		}

		classDetail = (TextView) contextView.findViewById(R.id.class_detail);
		// Html.fromHtml asks NetworkImageGetter for each img tag. Images not yet cached come back
		// empty on this pass.
		classDetail.setText(Html.fromHtml(
				coursesummarydata.getAbout(), new NetworkImageGetter(),
				null));
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private final class NetworkImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			
			// The cache key is the MD5 of the full source URL, so the same URL always maps to the
			// same file in Contants.VIDEO_PATH.
			String picName = MD5.getMD5(source);
			final File file = new File(Contants.VIDEO_PATH,picName);

			// Only sources starting with "http" are handled; any other source gives null and no
			// image.
			if (source.startsWith("http")) {
				// 已经有缓存的情况下
				if(file.exists()){
					drawable=Drawable.createFromPath(file.getAbsolutePath());
					// Without bounds the drawable is 0x0 and takes no space in the text. A file
					// that does not decode gives null, which is returned as is.
					if (drawable != null)
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}else {
					
					// Starts the download and returns null for now. The image appears only when
					// onResponse renders the text again.
					NDCacheManager.getInstance().getImageLoader()
					.get(source, new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {}

						@Override
						public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
							// Volley can call onResponse at once with no bitmap before the
							// download ends, so the bitmap is checked first.
							if (container.getBitmap() != null) {
								
								String picName = MD5.getMD5(container.getRequestUrl());
								final File file = new File(Contants.VIDEO_PATH,picName);
								// Replaces any earlier file with this name.
								if(file.exists()){//已经存在先删除
									file.delete();
								}
								
								 FileOutputStream out;
								try {
									 out = new FileOutputStream(file);
									 // PNG is lossless, so the quality value of 90 is ignored.
									 container.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
									 out.flush();
									 out.close();
								} catch (FileNotFoundException e1) {
									e1.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Rendering the whole text again runs the getter for every image.
								// This image is now found on disk, and any images still missing
								// start their own downloads.
								classDetail.setText(Html.fromHtml(
										coursesummarydata.getAbout(), new NetworkImageGetter(),null));
						}
					}});
					
				}
			}
			return drawable;
		}
	}

}
