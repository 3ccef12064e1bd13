/*
 * Shows one discussion thread: the opening post, passed in as a LessonDiscussion extra, as the
 * first row, then its replies fetched page by page from NDCourseImpl. A first load or
 * pull-to-refresh requests page "0" and rebuilds the list, while scrolling to the end requests the
 * next page and appends it. Both paths end in loadData, which waits a second off the main thread
 * and then lets the handler update the adapter using the shared currentPage, oldPage and
 * new_items_list. A popup posts a reply, which sets hasNew and reloads; the back button returns
 * hasNew to the caller.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zalbezo.needs.logic.Model.GetTalkPostList;
import com.zalbezo.needs.logic.Model.LessonDiscussion;
import com.zalbezo.needs.logic.Model.TalkPost;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.List;

public class PostListDetailActivity extends Activity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private ImageView back;
	private AutoListView listview;
	private ImageView addPost;
	/**
	 * Set once a reply is posted successfully and returned to the caller as the "hasNew" extra
	 * when the back button is pressed.
	 */
	private boolean hasNew = false;

	/**
	 * Both start at -1 before any fetch. currentPage is the last page requested and oldPage the
	 * last page whose fetch returned data; loadData only appends when the two match.
	 */
	private int oldPage = -1;
	private int currentPage = -1;

	private ArrayList<TalkPost> items_list = new ArrayList<TalkPost>();
	/**
	 * Holds the most recently fetched page; the handler appends whatever it holds when its message
	 * arrives.
	 */
	private ArrayList<TalkPost> new_items_list = new ArrayList<TalkPost>();
	private adapterQuick adapter;

	private String postNum, courseId, lessonId, chapterNumber, lessonNumber,
			lessonTitle, courseTitle, threadId;
	private LessonDiscussion firstPost;

	private NDCourseImpl nds = new NDCourseImpl();
	/**
	 * A synthetic row for the opening post, marked by the id "landlord" so the adapter can style
	 * it differently. Its uid is compared with each reply's uid.
	 */
	private TalkPost landlord;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_post_list);
		Intent intent = getIntent();
		if (intent != null) {
			firstPost = (LessonDiscussion) intent.getSerializableExtra("POST_FIRST");
		}
		if (firstPost != null) {
			landlord = new TalkPost();
			landlord.setId("landlord");
			landlord.setCourseId(firstPost.getCourseId());
			landlord.setLessonId(firstPost.getLessonId());
			landlord.setContent(firstPost.getContent());
			landlord.setCreatedTime(firstPost.getCreatedTime());
			landlord.setNickname(firstPost.getNickname());
			landlord.setAvatar(firstPost.getAvatar());
			landlord.setUid(firstPost.getUid());
			postNum = firstPost.getPostNum();
			// These ids are reused for every page request and for creating replies.
			courseId = firstPost.getCourseId();
			lessonId = firstPost.getLessonId();
			threadId = firstPost.getId();
			chapterNumber = firstPost.getChapterNumber();
			lessonNumber = firstPost.getLessonNumber();
			lessonTitle = firstPost.getLessonTitle();
			courseTitle = firstPost.getCourseTitle();
		}
		showListView();
		// Flag 0 leaves the header as it is; flag 1 (a refresh) first puts the header into its
		// refreshing state.
		getNewData(0);
	}

	private void showListView() {
		listview = (AutoListView) findViewById(R.id.talk_post_list_view);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		back = (ImageView) findViewById(R.id.back_to_main);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("hasNew", hasNew);
				setResult(Activity.RESULT_OK, mIntent);
				finish();
			}
		});

		addPost = (ImageView) findViewById(R.id.add_new_post);
		addPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddPostPopWindow addPostWindow = new AddPostPopWindow(
						PostListDetailActivity.this);
				addPostWindow.showAtLocation(
						(View) findViewById(R.id.post_detail_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						0);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard as the popup opens.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		adapter = new adapterQuick(this, R.layout.talk_post_list_item, items_list);
		listview.setAdapter(adapter);
	}

	public void getNewData(int flag) {

		if (1 == flag) {
			// show the header in its refreshing state
			listview.state = 3;
			listview.refreshHeaderViewByState();
		}

		// Always requests page "0", so a refresh drops every page loaded before it. On success the
		// callback resets currentPage to 0 and oldPage to -1 before handing the page to
		// loadData(0).
		nds.course_thread_post_list("0", courseId, lessonId, threadId,
				new NDAnalyzeBackBlock<GetTalkPostList>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetTalkPostList page) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							if (page != null) {
								currentPage = 0;
								oldPage = -1;
								// The result page is itself the list of replies and replaces
								// whatever new_items_list held.
								new_items_list = page;
								loadData(0);
							} else {
								// A success with no page, or an EMPTY code, tells the list that
								// zero rows came back; any other code only ends the refresh
								// animation.
								listview.setResultSize(0);
							}
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
								.getResultCode()) {
							listview.setResultSize(0);
						} else {
							listview.onRefreshComplete();
						}
					}
				}, PostListDetailActivity.this);
	}

	public void loadNewData() {
		// Advanced before the request so the callback knows which page it asked for. The
		// null-page, EMPTY and network-failure branches step it back, e.g. from 3 to 2, so the
		// next scroll asks for the same page again.
		currentPage += 1;
		nds.course_thread_post_list(currentPage + "", courseId, lessonId,
				threadId, new NDAnalyzeBackBlock<GetTalkPostList>() {
					@Override
					public void OnAnalyzeBackBlock(NDCommonResult commonResult,
							GetTalkPostList page) {
						if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult
								.getResultCode()) {
							if (page != null) {
								// Setting oldPage equal to currentPage is what lets loadData(1)
								// pass its guard.
								oldPage = currentPage;
								new_items_list = page;
								loadData(1);
							} else {
								// Here oldPage still lags currentPage (e.g. 1 against 2), so
								// loadData returns at once, and only afterwards is the page
								// stepped back.
								loadData(1);
								currentPage = currentPage - 1;
								listview.setResultSize(0);
							}
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult
								.getResultCode()) {
							currentPage = currentPage - 1;
							listview.setResultSize(0);
						} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == commonResult
								.getResultCode()) {
							currentPage = currentPage - 1;
							listview.setResultSize(0);
						}
					}
				}, this);
	}

	private void loadData(final int what) {
		// Drops an append whose page no longer matches the last successful fetch, so a stale or
		// failed load adds nothing. A full reload (what 0) is never blocked.
		if (what == 1 && oldPage != currentPage)
			return;
		new Thread(new Runnable() {
			public void run() {
				try {
					// The one-second pause runs on a worker thread. The message goes to handler,
					// which was created with the activity on the main thread, so the view updates
					// happen there.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		getNewData(1);
	}

	@Override
	public void onLoad() {
		loadNewData();
	}

	/**
	 * Message 0 ends the refresh and rebuilds the adapter starting from the landlord row; message
	 * 1 ends the load-more footer. Both then append new_items_list and report its size, so a
	 * reload that returns 10 replies leaves 11 rows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listview.onRefreshComplete();
				adapter.clear();
				adapter.add(landlord);
				break;
			case 1:
				listview.onLoadComplete();
				break;
			}
			adapter.addAll(new_items_list);
			listview.setResultSize(new_items_list.size());
		}
	};

	/**
	 * A full-screen, focusable popup holding the reply editor. It resizes for the soft keyboard,
	 * and its transparent background lets the screen behind it show through.
	 */
	class AddPostPopWindow extends PopupWindow {
		private View conentView;

		public AddPostPopWindow(final Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conentView = inflater.inflate(R.layout.new_post, null);

			View post = conentView.findViewById(R.id.new_post_reply);
			View cancle = conentView.findViewById(R.id.new_post_cancle);

			this.setContentView(conentView);
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			this.setFocusable(true);
			this.setOutsideTouchable(true);

			// fully transparent background
			ColorDrawable dw = new ColorDrawable(0x00);
			this.setBackgroundDrawable(dw);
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
					EditText talkEdit = (EditText) conentView
							.findViewById(R.id.new_post_edit);
					String content = talkEdit.getText().toString();
					if (StringUtils.isEmpty(content)) {
						// Empty input only shows an error toast and keeps the popup open.
						UIHelper.ToastMessage(PostListDetailActivity.this,"发表回复的内容不能为空!!");
					} else {
						nds.course_thread_post_create(courseId, lessonId,
								threadId, content,
								new NDAnalyzeBackBlock<AddPostReply>() {
									@Override
									public void OnAnalyzeBackBlock(
											NDCommonResult result,
											AddPostReply reply) {
										if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == result
												.getResultCode()) {
											if (reply!=null) {
												UIHelper.ToastMessage(PostListDetailActivity.this,"发表回复成功!!");
												// A successful reply marks the thread as changed and
												// reloads from page 0 with the header in its
												// refreshing state, so the new reply appears in the
												// list.
												hasNew = true;
												getNewData(1);
											} else {
												UIHelper.ToastMessage(PostListDetailActivity.this,"发表回复失败,请稍后再试!!");
											}
										} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == result
												.getResultCode()) {
											UIHelper.ToastMessage(PostListDetailActivity.this,"发表回复失败,请稍后再试!!");
										} else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_NETWORK_FAILURE == result
												.getResultCode()) {
											UIHelper.ToastMessage(PostListDetailActivity.this,"网络连接失败,,请稍后再试!!");
										}
									}

								}, PostListDetailActivity.this);
						// Dismisses as soon as the request is sent, before any result arrives; the
						// outcome is reported later by the callback's toasts.
						dismiss();
					}
				}
			});
			// dismiss when a touch ends above the popup's main area
			conentView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Compares the release point with the top of pop_win_main as getTop reports
					// it. With that top at 600 px, lifting at y = 400 dismisses and lifting at 700
					// does not. Returning true claims every touch that reaches this view.
					int height = conentView.findViewById(R.id.pop_win_main)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
	}

	class adapterQuick extends QuickAdapter<TalkPost> {
		public adapterQuick(Context context, int layoutResId, List<TalkPost> data) {
			super(context, layoutResId, data);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, TalkPost item) {
			// The avatar loads through the shared image loader. createdTime must be numeric text,
			// because it is parsed as a long and formatted twice, once as a date (yyyy-MM-dd) and
			// once as a time (HH:mm).
			helper.setImageUrl(R.id.talk_post_item_head, item.getAvatar(),
					NDCacheManager.getInstance().getImageLoader(), 0, 0, true,
					NDAsyncImageDefine.ImageType.RECTANGULAR_IMAGE, null);
			helper.setText(R.id.talk_post_item_nickname, item.getNickname());
			helper.setText(R.id.talk_post_item_detail, Html
					.fromHtml(item.getContent()).toString());
			helper.setText(R.id.talk_post_item_nyr, ChangeTime
					.getStandardTime(Long.parseLong(item.getCreatedTime()),
							"yyyy-MM-dd"));
			helper.setText(R.id.talk_post_item_sf, ChangeTime
					.getStandardTime(Long.parseLong(item.getCreatedTime()),
							"HH:mm"));
			// The landlord row shows the course title with a chapter-lesson label, e.g. "Java 2-3"
			// for chapter 2, lesson 3, and swaps which markers are visible. Every other row sets
			// the reverse, which is needed because rows are recycled.
			if (item.getId().equals("landlord")) {
				helper.setText(R.id.talk_post_item_mark_id, courseTitle + " "
						+ chapterNumber + "-" + lessonNumber);
				helper.getView(R.id.talk_post_item_mark_id).setVisibility(View.VISIBLE);
				helper.getView(R.id.talk_post_item_mark).setVisibility(View.GONE);
				helper.getView(R.id.talk_post_item_landlord).setVisibility(View.VISIBLE);
				helper.getView(R.id.talk_post_item_mainer).setVisibility(View.GONE);
			} else {
				helper.getView(R.id.talk_post_item_mark_id).setVisibility(View.GONE);
				helper.getView(R.id.talk_post_item_mark).setVisibility(View.VISIBLE);
				helper.getView(R.id.talk_post_item_landlord).setVisibility(View.GONE);
				helper.getView(R.id.talk_post_item_mainer).setVisibility(View.VISIBLE);

				// The label reads "楼主" only when the reply comes from the same uid as the thread
				// starter; rows are reused, so other replies clear it.
				if (item.getUid().equals(landlord.getUid())) {
					helper.setText(R.id.talk_post_item_mark, "楼主");
				} else {
					helper.setText(R.id.talk_post_item_mark, "");
				}
			}
		}
	}

}
