/*
 * Shows a discussion thread as a pull-to-refresh, load-more list, with the thread's opening post
 * turned into a synthetic TalkPost row pinned above the reply pages. onCreate fetches the thread.
 * Its callback calls showListView to wire the views, then getNewData(0) to load reply page 0.
 * AutoListView calls onRefresh and onLoad, which lead to getNewData(1) and loadNewData. Each
 * fetched page is kept in new_items_list, and loadData posts a message after a one-second
 * background sleep so that handleMessage updates the adapter on the main thread. AddPostPopWindow
 * submits a reply; on success it sets hasNew and reloads from page 0, and hasNew goes back to the
 * caller when the back button finishes the activity.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalbezo.needs.app.api.ChangeTime;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.ui.base.AutoListView;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.logic.Model.AddPostReply;
import com.zalbezo.needs.logic.Model.GetLessonDiscussionList;
import com.zalbezo.needs.logic.Model.GetTalkPostList;
import com.zalbezo.needs.logic.Model.LessonDiscussion;
import com.zalbezo.needs.logic.Model.TalkPost;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.List;

public class MessageThreadPostDetailActivity extends Activity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private AutoListView listview;
	private ImageView back, addPost;
	private String courseId;
	private String threadId;
	private String lessonId;
	private String postNum;
	private String chapterNumber;
	private String lessonNumber;
	private String lessonTitle;
	private String courseTitle;
	/**
	 * Built from the first thread record. Its id "landlord" is what convert checks to choose the
	 * header layout, and its uid picks out replies by the same author.
	 */
	private TalkPost landlord;
	private boolean hasNew = false;

	/**
	 * currentPage is the last page requested: 0 after a refresh, raised before each load-more and
	 * lowered when that load fails. oldPage is set to the last load-more page that came back
	 * non-null. Example: a refresh leaves 0 and -1; a load-more sets currentPage to 1, and success
	 * sets oldPage to 1, so loadData(1) posts.
	 */
	private int oldPage = -1;
	private int currentPage = -1;

	private ArrayList<TalkPost> items_list = new ArrayList<TalkPost>();
	/**
	 * Holds only the most recently fetched page; it is replaced on each success and appended to
	 * the adapter by the handler.
	 */
	private ArrayList<TalkPost> new_items_list = new ArrayList<TalkPost>();

	private adapterQuick adapter;

	private NDCourseImpl courseImpl = new NDCourseImpl();

	private LessonDiscussion lessonDiscussion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_post_list);
		
		Intent intent = getIntent();
		if (intent != null) {
			courseId = intent.getStringExtra("courseId");
			threadId = intent.getStringExtra("threadId");
		}
		// The list and adapter are created only inside this callback, after a successful,
		// non-empty response. Only element 0 is used.
		courseImpl.my_course_thread_one("0", courseId, threadId,
				new NDAnalyzeBackBlock<GetLessonDiscussionList>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetLessonDiscussionList lessonData) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
							if (lessonData != null && lessonData.size() > 0) {
								landlord = new TalkPost();
								landlord.setId("landlord");
								landlord.setCourseId(lessonData.get(0).getCourseId());
								landlord.setLessonId(lessonData.get(0).getLessonId());
								landlord.setContent(lessonData.get(0).getContent());
								landlord.setCreatedTime(lessonData.get(0).getCreatedTime());
								landlord.setNickname(lessonData.get(0).getNickname());
								landlord.setAvatar(lessonData.get(0).getAvatar());
								landlord.setUid(lessonData.get(0).getUid());
								
								
								postNum = lessonData.get(0).getPostNum(); 
								
								// Server values replace the intent extras. lessonId is set only
								// here, and the post-list and reply requests need it.
								courseId = lessonData.get(0).getCourseId();
								lessonId = lessonData.get(0).getLessonId();
								threadId= lessonData.get(0).getId();
								
								// These four values feed the header label that convert builds for
								// the landlord row.
								chapterNumber = lessonData.get(0).getChapterNumber();
								lessonNumber = lessonData.get(0).getLessonNumber();
								lessonTitle = lessonData.get(0).getLessonTitle();
								courseTitle = lessonData.get(0).getCourseTitle();
								
								showListView();
								getNewData(0);
							}
						}
					}
				}, this);
	}

	private void showListView() {

		listview = (AutoListView) findViewById(R.id.talk_post_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);

		back = (ImageView) findViewById(R.id.back_to_main);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				// The caller reads this extra to learn whether a reply was posted here.
				result.putExtra("hasNew", hasNew);
				setResult(Activity.RESULT_OK, result);

				finish();
			}
		});

		addPost = (ImageView) findViewById(R.id.add_new_post);
		addPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddPostPopWindow addPostWindow = new AddPostPopWindow(
						MessageThreadPostDetailActivity.this);
				addPostWindow.showAtLocation(
						(View) findViewById(R.id.post_detail_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						0);

				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Opens the soft keyboard at once so the popup's edit field can be typed into.
				inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			}
		});

		// The adapter is backed by items_list, so clear, add and addAll in the handler change what
		// is shown.
		adapter = new adapterQuick(this, R.layout.talk_post_list_item, items_list);
		listview.setAdapter(adapter);
	}
	
	/**
	 * Reloads reply page 0. Flag 1 is used for user refreshes and after posting; flag 0 is used
	 * for the first load.
	 */
	public void getNewData(int flag) {
		if (1 == flag) {
			// show the header in its refreshing state
			listview.state = 3;
			listview.refreshHeaderViewByState();
		}
		courseImpl.course_thread_post_list("0", 
				courseId, lessonId, threadId, 
				new NDAnalyzeBackBlock<GetTalkPostList>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					GetTalkPostList talkPostData) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
						.getResultCode()) {
					if (talkPostData != null) {
						// Resets paging so the next load-more asks for page 1, with oldPage -1
						// until that succeeds.
						currentPage = 0;
						oldPage = -1;
						new_items_list = talkPostData;
						// Mode 0 makes the handler clear the adapter and reinsert landlord before
						// appending this page.
						loadData(0);
					} else {
						listview.setResultSize(0);
					}
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
						.getResultCode()) {
					listview.setResultSize(0);
				} else {
					// Any other result code only closes the refresh header and leaves the rows
					// unchanged.
					listview.onRefreshComplete();
				}
			}
		}, this);
	}
	
	public void loadNewData() {
		// Raised before the request, so the page string is the next page: currentPage 0 requests
		// "1".
		currentPage++;
		courseImpl.course_thread_post_list(currentPage+"", 
				courseId, lessonId, threadId,
				new NDAnalyzeBackBlock<GetTalkPostList>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					GetTalkPostList talkPostData) {
				if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
						.getResultCode()) {
					if (talkPostData != null) {
						// Making oldPage equal currentPage is what allows loadData(1) to post the
						// message.
						oldPage = currentPage;
						new_items_list = talkPostData;
						loadData(1);
					} else {
						loadData(1);
						// Rolls back the increment so the next load-more asks for the same page
						// again.
						currentPage--;
						listview.setResultSize(0);
					}
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
						.getResultCode()) {
					currentPage--;
					listview.setResultSize(0);
				} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult
						.getResultCode()) {
					currentPage--;
					listview.setResultSize(0);
				}
			}
		}, this);
	}
	

	/**
	 * Mode 0 always posts. Mode 1 posts only when oldPage equals currentPage, meaning the last
	 * load-more returned a page. The one-second sleep runs on a new thread; the message is handled
	 * on the handler's thread.
	 */
	private void loadData(final int what) {
		if (what != 1 || oldPage == currentPage) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					
					Message msg = handler.obtainMessage();			
					// what carries the mode (0 refresh, 1 load-more) to handleMessage.
					msg.what = what;		
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Created during field initialization, so it is bound to the activity's main-thread looper and
	 * the adapter and list updates run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				listview.onRefreshComplete();
				// A refresh replaces the content, with landlord inserted first so it is always row
				// 0.
				adapter.clear();
				adapter.add(landlord);
				break;
			case 1:
				listview.onLoadComplete();
				break;
			}
			// Runs in both cases: a refresh shows landlord plus page 0, and a load-more appends
			// after the rows already shown.
			adapter.addAll(new_items_list);

			listview.setResultSize(new_items_list.size());
		}
	};

	@Override
	public void onRefresh() {

		// Flag 1 forces the header into its refreshing state, since this path also serves
		// refreshes started by code.
		getNewData(1);
	}

	@Override
	public void onLoad() {
		loadNewData();
	}

	/**
	 * Binds one TalkPost to a row. As an inner class it reads courseTitle, chapterNumber,
	 * lessonNumber and landlord from the activity.
	 */
	class adapterQuick extends QuickAdapter<TalkPost> {	
		public adapterQuick(Context ctx, int resId, List<TalkPost> dataSource) {
			super(ctx, resId, dataSource);
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, TalkPost item) {
			helper.setImageUrl(R.id.talk_post_item_head,
					item.getAvatar(), NDCacheManager.getInstance()
							.getImageLoader(), 0, 0, true,
					NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
			helper.setText(R.id.talk_post_item_nickname, item.getNickname());
			// Content is stored as HTML and shown as plain text with the markup removed.
			helper.setText(R.id.talk_post_item_detail, Html.fromHtml(item.getContent()).toString());

			// createdTime must be a numeric string; a non-numeric value throws
			// NumberFormatException. The same instant is formatted twice, for a date view and a
			// time view.
			helper.setText(
					R.id.talk_post_item_nyr,
					ChangeTime.getStandardTime(
							Long.parseLong(item.getCreatedTime()), "yyyy-MM-dd"));
			helper.setText(
					R.id.talk_post_item_sf,
					ChangeTime.getStandardTime(
							Long.parseLong(item.getCreatedTime()), "HH:mm"));
			
			// Rows are reused, so each branch sets all four views. The landlord row shows a label
			// such as "Title 2-3" (course title, chapter-lesson) plus the landlord section.
			// Replies show the mark and mainer views instead.
			if(item.getId().equals("landlord")){
				helper.setText(R.id.talk_post_item_mark_id, courseTitle+" "+chapterNumber+"-"+lessonNumber);
				helper.getView(R.id.talk_post_item_mark_id).setVisibility(View.VISIBLE);
				helper.getView(R.id.talk_post_item_mark).setVisibility(View.GONE); 
				helper.getView(R.id.talk_post_item_landlord).setVisibility(View.VISIBLE);
				helper.getView(R.id.talk_post_item_mainer).setVisibility(View.GONE);			
			}else{
				helper.getView(R.id.talk_post_item_mark_id).setVisibility(View.GONE); 
				helper.getView(R.id.talk_post_item_mark).setVisibility(View.VISIBLE);
				helper.getView(R.id.talk_post_item_landlord).setVisibility(View.GONE);
				helper.getView(R.id.talk_post_item_mainer).setVisibility(View.VISIBLE);
				// The mark text is set only for replies whose uid matches the opening post's
				// author; rows are reused, so other replies clear it.
				if(item.getUid().equals(landlord.getUid())){
					helper.setText(R.id.talk_post_item_mark, "\u697c\u4e3b");
				}else{
					helper.setText(R.id.talk_post_item_mark, "");
				}
			}
		

		}
	}

	/**
	 * A full-screen reply popup. It closes on cancel, after a submit, or on a tap released above
	 * the pop_win_main panel.
	 */
	class AddPostPopWindow extends PopupWindow {

		private View contentView;

		@SuppressWarnings("deprecation")
		public AddPostPopWindow(final Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.new_post, null);
			View post = contentView.findViewById(R.id.new_post_reply);
			View cancle = contentView.findViewById(R.id.new_post_cancle);

			this.setContentView(contentView);
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// Focus lets the edit field take keyboard input. The input-method settings below keep
			// the popup resized for the soft keyboard.
			this.setFocusable(true);

			this.setOutsideTouchable(true);

			// A non-null background lets PopupWindow handle outside touches and back-key dismissal
			// on older platform versions.
			this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			post.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EditText talkEdit = (EditText) contentView
							.findViewById(R.id.new_post_edit);

					String content = talkEdit.getText().toString();
					// Empty input only shows a toast and keeps the popup open for editing.
					if (StringUtils.isEmpty(content)) {
						UIHelper.ToastMessage(
								MessageThreadPostDetailActivity.this, "\u53d1\u8868\u56de\u590d\u7684\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a!!");
					} else {
						
						// Uses the ids taken from the thread load. The popup is dismissed right
						// after the request is sent, without waiting for this callback.
						courseImpl.course_thread_post_create(
								courseId, lessonId, threadId, content,
								new NDAnalyzeBackBlock<AddPostReply>() {
									@Override
									public void OnAnalyzeBackBlock(NDCommonResult commonResult, AddPostReply addPostData) {
										if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
									
											if(addPostData!=null){	
												UIHelper.ToastMessage(
														MessageThreadPostDetailActivity.this,
														"\u53d1\u8868\u56de\u590d\u6210\u529f!!");
												
												// Marks the result for the caller and reloads from
												// page 0 so the new reply shows up.
												hasNew = true;
												getNewData(1);
											}else {
												UIHelper.ToastMessage(
														MessageThreadPostDetailActivity.this,
														"\u53d1\u8868\u56de\u590d\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5!!");
											}

										}else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()){
									   		 UIHelper.ToastMessage(MessageThreadPostDetailActivity.this, "\u53d1\u8868\u56de\u590d\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5!!");
									   	  
									   	 }else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult.getResultCode()){
									   		 UIHelper.ToastMessage(MessageThreadPostDetailActivity.this, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25,,\u8bf7\u7a0d\u540e\u518d\u8bd5!!");
									    }
									}
								}, MessageThreadPostDetailActivity.this);

						dismiss();
					}
				}
			});

			contentView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Both values are in contentView coordinates. With the panel's top at 600, a
					// tap released at y=400 dismisses the popup and one at y=700 does not.
					int height = contentView.findViewById(R.id.pop_win_main)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					// Consumes every touch, so taps on the transparent area never reach the
					// activity below.
					return true;
				}
			});
		}
	}
}
