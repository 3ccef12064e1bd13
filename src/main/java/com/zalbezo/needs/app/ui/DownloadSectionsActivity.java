/*
 * Shows the downloaded and downloading sections of one course and lets the user pause, resume or
 * reprioritise a download, play a finished one, or select and delete several. onCreate reads the
 * course id, builds the list adapter and asks NDDownloadService for the sections, which come back
 * through OnAnalyzeBackBlock sorted by chapter and section. Each row bind attaches a
 * DownloadListener to that section's task from NDManger.mDownloadTasks; the listener posts
 * Messages to mHandler, which finds the row's views by tag and updates progress, size and the
 * control drawable. Edit-mode state (isEditing, checkedNodes) is shared by onClick, onItemClick
 * and the adapter's convert, and every change to it is followed by notifyDataSetChanged so rows
 * are redrawn.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.app.view.NetworkDailogView;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.base.download.DownloadListener;
import com.zalbezo.needs.base.download.DownloadNode;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.FileUtils;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.NDDownloadServiceInterface;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;
import com.dalvodex.app.R;
import com.cyvara.uikit.NDDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DownloadSectionsActivity extends Activity implements
		NDAnalyzeBackListBlock<NDDonwloadVideoNode>, View.OnClickListener, AdapterView.OnItemClickListener {
	private static String TAG = DownloadSectionsActivity.class.getSimpleName();

	/**
	 * Row adapter backed by the list field; convert below binds each row from the node and its
	 * download task.
	 */
	private QuickAdapter<NDDonwloadVideoNode> adapter;

	private ListView mListView;

	/**
	 * Read in onCreate from the launching intent's "courseId" extra and used once to load the
	 * sections.
	 */
	private int courseId;

	private TextView edit;

	/**
	 * Set on each non-edit click of a row; the quota callback in onItemClick reads this field when
	 * it runs, not when the click happened.
	 */
	private DownloadTask task;

	/**
	 * Used only for the quota query before playback; the section list is loaded through
	 * mDownloadService.
	 */
	private NDDownloadService dls = new NDDownloadService();

	private TextView checkedAll_tv;

	private TextView delete_tv;

	/**
	 * Sections selected in edit mode; contains and remove rely on the node's equals, and convert
	 * reads it to draw each check box.
	 */
	private List<NDDonwloadVideoNode> checkedNodes = new ArrayList<NDDonwloadVideoNode>();

	/**
	 * When true, convert shows the check box instead of the download control on every row.
	 */
	private boolean isEditing = false;

	private LinearLayout bottom_layout;

	private List<NDDonwloadVideoNode> list = new ArrayList<NDDonwloadVideoNode>();

	private NDDownloadServiceInterface mDownloadService = null;

	/**
	 * Message.what codes sent from the row listeners to mHandler.
	 */
	private final int STATE_PREDOWN = 0;
	private final int STATE_PROCESS = 1;
	private final int STATE_FINISH = 2;
	private final int STATE_ERROR = 3;

	/**
	 * Drawable levels of a row's download_controll background.
	 */
	private final int TASK_WATING = 0;
	private final int TASK_PAUSE = 1;
	private final int TASK_DOWNLOADING = 2;

	/**
	 * Created during activity construction, so it handles messages on the main thread. Views are
	 * looked up by tag on each message, so a row that is not currently attached gives null, which
	 * is why every branch checks before touching a view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			NDDonwloadVideoNode node = (NDDonwloadVideoNode) msg.obj;
			// These tag strings must match the ones set in convert, or no row will ever be found.
			SeekBar seekBar = (SeekBar) mListView.findViewWithTag("mSeekbar_" + node.getSectionId());
			ImageView imageView = (ImageView) mListView.findViewWithTag("download_controll_" + node.getSectionId());
			TextView textView = (TextView) mListView.findViewWithTag("media_size_" + node.getSectionId());
			super.handleMessage(msg);
			switch (msg.what) {
			case STATE_PREDOWN:
				if (imageView != null)
					imageView.getBackground().setLevel(TASK_DOWNLOADING);
				break;
			case STATE_PROCESS:
				if (seekBar != null)
					seekBar.setProgress(node.getDownloadProgress());
				if (textView != null) {
					// arg1 is bytes downloaded and arg2 the file size, both cast to int by the
					// listener; the text reads "done/total".
					textView.setText(FileUtils.FormetFileSize(msg.arg1) + "/" + FileUtils.FormetFileSize(msg.arg2));
				}
				break;
			case STATE_FINISH:
				// A finished row shows only the total size and hides both the seek bar and the
				// control.
				if (textView != null) {
					textView.setText(FileUtils.FormetFileSize(msg.arg2));
				}
				if (seekBar != null)
					seekBar.setVisibility(View.INVISIBLE);
				if (imageView != null)
					imageView.setVisibility(View.INVISIBLE);
				break;
			case STATE_ERROR:
				// An error shows the paused level, so the next click on the row resumes it; the
				// error text in the message's Bundle is not read here.
				if (imageView != null)
					imageView.getBackground().setLevel(TASK_PAUSE);
				break;
			}
		}
	};

	private void checkedAllSectiones() {
		// Replaces rather than adds, so pressing select-all twice never holds a node twice.
		checkedNodes.clear();
		checkedNodes.addAll(adapter.getAdapterList());
	}

	@Override
	public void OnAnalyzeBackBlock(NDCommonResult commonResult, List<NDDonwloadVideoNode> data) {
		// Cleared before the result is checked, so a failed load leaves the list empty.
		adapter.clear();
		List<NDDonwloadVideoNode> listNode = new ArrayList<NDDonwloadVideoNode>();
		if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
			Iterator<NDDonwloadVideoNode> it = data.iterator();
			while (it.hasNext()) {
				listNode.add(it.next());
			}
			// order by chapter, then by section
			Collections.sort(listNode, new Comparator<NDDonwloadVideoNode>() {
				@Override
				public int compare(NDDonwloadVideoNode lhs, NDDonwloadVideoNode rhs) {
					// Ties on chapter fall back to section; for example (1,3), (2,1), (1,1) sort
					// to (1,1), (1,3), (2,1), and equal pairs give 0 and keep their order since
					// the sort is stable.
					int result = 0;
					if (lhs.getChapter_seq() > rhs.getChapter_seq()) {
						result = 1;
					} else if (lhs.getChapter_seq() < rhs.getChapter_seq()) {
						result = -1;
					} else {
						if (lhs.getSection_seq() > rhs.getSection_seq()) {
							result = 1;
						} else if (lhs.getSection_seq() < rhs.getSection_seq()) {
							result = -1;
						}
					}
					return result;
				}
			});
			adapter.addAll(listNode);
		}
	}

	/**
	 * Needs setContentView first; mListView must be set before any handler message arrives.
	 */
	public void initView() {
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		edit = (TextView) findViewById(R.id.edit);
		checkedAll_tv = (TextView) findViewById(R.id.checkedAll_tv);
		delete_tv = (TextView) findViewById(R.id.delete_tv);
		edit.setOnClickListener(this);
		checkedAll_tv.setOnClickListener(this);
		delete_tv.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.checkedAll_tv:
			// The label text itself holds the select-all state: it is compared with the resource
			// string to decide whether to select or clear.
			if (checkedAll_tv.getText().equals(getResources().getString(R.string.chapter_download_checkedall))) {
				checkedAllSectiones();
				adapter.notifyDataSetChanged();
				checkedAll_tv.setText(getResources().getString(R.string.chapter_download_uncheckedall));
			} else {
				checkedNodes.clear();
				adapter.notifyDataSetChanged();
				checkedAll_tv.setText(getResources().getString(R.string.chapter_download_checkedall));
			}
			break;
		case R.id.edit:
			// Leaving edit mode also clears the selection and resets the select-all label, so
			// re-entering starts with nothing checked.
			if (isEditing) {
				isEditing = false;
				bottom_layout.setVisibility(View.GONE);
				edit.setText(getString(R.string.download_edit_label));
				checkedAll_tv.setText(getResources().getString(R.string.chapter_download_checkedall));
				checkedNodes.clear();
			} else {
				isEditing = true;
				bottom_layout.setVisibility(View.VISIBLE);
				edit.setText(getString(R.string.cancel));
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.delete_tv:
			// With a selection, a confirm dialog shows the count; on confirm each checked
			// section's task is deleted from DownloadQueue and dropped from
			// NDManger.mDownloadTasks by section id before the rows are removed.
			if (checkedNodes.size() > 0) {
				NetworkDailogView view = new NetworkDailogView(this, getString(R.string.download_network_title), getString(
						R.string.delete_download_label, checkedNodes.size()));
				final Dialog dialog = NDDialog.show(view, R.style.NetworkDialogStyle, this);
				dialog.setCanceledOnTouchOutside(true);
				view.setNetworkListener(new NetworkDailogView.INetworkListener() {

					@Override
					public void continuepaly() {
						Iterator<NDDonwloadVideoNode> it = checkedNodes.iterator();
						while (it.hasNext()) {
							NDDonwloadVideoNode next = it.next();
							DownloadQueue.getInstance().deleteTask(NDManger.mDownloadTasks.get(next.getSectionId()));
							NDManger.mDownloadTasks.remove(Integer.valueOf(next.getSectionId()));
						}
						adapter.removeAll(checkedNodes);
						checkedNodes.clear();
						dialog.dismiss();
					}

					@Override
					public void cancel() {
						dialog.dismiss();
					}
				});
			}
			// Edit mode is left as soon as delete is pressed, before the dialog is answered;
			// checkedNodes is emptied only on confirm, and cancel leaves it as it was.
			isEditing = false;
			edit.setText(getString(R.string.download_edit_label));
			bottom_layout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_section_layout);
		// The extra is cast to Integer and unboxed, so it must be present.
		courseId = (Integer) getIntent().getExtras().getSerializable("courseId");
		initView();
		adapter = new QuickAdapter<NDDonwloadVideoNode>(this, R.layout.download_sections_item_layout, list) {
			@Override
			protected void convert(BaseAdapterHelper helper, NDDonwloadVideoNode item) {
				// Row title is "chapter-section name", for example "2-3 Intro".
				helper.setText(R.id.name, item.getChapter_seq() + "-" + item.getSection_seq() + " " + item.getSectionName());
				// tags let the handler find this row's views by section id
				helper.getView(R.id.download_controll).setTag("download_controll_" + item.getSectionId());
				helper.getView(R.id.media_size).setTag("media_size_" + item.getSectionId());
				helper.getView(R.id.mSeekbar).setTag("mSeekbar_" + item.getSectionId());
				// Every bind sets visibility for both modes, so recycled row views never keep the
				// other mode's state.
				if (isEditing) {
					helper.getView(R.id.download_controll).setVisibility(View.INVISIBLE);
					helper.getView(R.id.check).setVisibility(View.VISIBLE);
					if (checkedNodes.contains(item))
						helper.getView(R.id.check).getBackground().setLevel(1);
					else
						helper.getView(R.id.check).getBackground().setLevel(0);
				} else {
					helper.getView(R.id.check).setVisibility(View.INVISIBLE);
					helper.getView(R.id.download_controll).setVisibility(View.VISIBLE);
				}
				// A section with no task in NDManger.mDownloadTasks only gets the paused level and
				// keeps whatever progress views the layout shows.
				DownloadTask task = null;
				if (NDManger.mDownloadTasks != null && item != null)
					task = NDManger.mDownloadTasks.get(item.getSectionId());
				if (task != null) {
					// The listener is replaced on every bind, so the task reports to this
					// activity's handler; each callback casts the node to NDDonwloadVideoNode, so
					// tasks must carry that type.
					task.setListener(new DownloadListener() {

						@Override
						public void updateProcess(DownloadNode downloadNode) {
							Message msg = mHandler.obtainMessage();
							msg.what = STATE_PROCESS;
							msg.obj = (NDDonwloadVideoNode) downloadNode;
							// Byte counts are cast to int, so sizes above Integer.MAX_VALUE (about
							// 2 GB) do not fit.
							msg.arg1 = (int) downloadNode.getDownloadSize();
							msg.arg2 = (int) downloadNode.fileSize;
							mHandler.sendMessage(msg);
						}

						@Override
						public void preDownload(DownloadNode downloadNode) {
							Message msg = mHandler.obtainMessage();
							msg.what = STATE_PREDOWN;
							msg.obj = (NDDonwloadVideoNode) downloadNode;
							mHandler.sendMessage(msg);
						}

						@Override
						public void finishDownload(DownloadNode downloadNode) {
							Log.e(TAG, "finishDownload");
							Message msg = mHandler.obtainMessage();
							msg.what = STATE_FINISH;
							msg.obj = (NDDonwloadVideoNode) downloadNode;
							msg.arg1 = (int) downloadNode.getDownloadSize();
							msg.arg2 = (int) downloadNode.fileSize;
							mHandler.sendMessage(msg);
							// Counts a successful download under the video id.
							StatService.onEvent(DownloadSectionsActivity.this, "download_success", ((NDDonwloadVideoNode) downloadNode).getVid(), 1);
						}

						@Override
						public void errorDownload(DownloadNode downloadNode, String descstring) {
							Log.e(TAG, "errorDownload" + "  pause count:" + DownloadQueue.getInstance().getPausingTaskCount() + " waiting count:"
									+ DownloadQueue.getInstance().getWaitingTaskCount());
							Message msg = mHandler.obtainMessage();
							msg.what = STATE_ERROR;
							msg.obj = (NDDonwloadVideoNode) downloadNode;
							Bundle bundle = new Bundle();
							bundle.putString("error", descstring);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
							// Counts a failure with "vid | description" as the label.
							StatService.onEvent(DownloadSectionsActivity.this, "download_fail", ((NDDonwloadVideoNode) downloadNode).getVid() + " | "
									+ descstring, 1);
						}
					});
					// The control level comes from the queue: downloading, else waiting, else
					// paused, and onItemClick later reads this level to choose its action.
					if (DownloadQueue.getInstance().isTaskDownloading(task)) {
						helper.getView(R.id.download_controll).getBackground().setLevel(TASK_DOWNLOADING);
					} else if (DownloadQueue.getInstance().isTaskWaiting(task)) {
						helper.getView(R.id.download_controll).getBackground().setLevel(TASK_WATING);
					} else {
						helper.getView(R.id.download_controll).getBackground().setLevel(TASK_PAUSE);
					}
					// An unfinished task shows its progress and "done/total"; a finished one hides
					// the seek bar and control and shows just the file size.
					if (!task.getNode().isDownloadOver()) {
						helper.setProgress(R.id.mSeekbar, task.getNode().getDownloadProgress());
						helper.getView(R.id.mSeekbar).setVisibility(View.VISIBLE);
						helper.setText(
								R.id.media_size,
								FileUtils.FormetFileSize(task.getNode().getDownloadSize()) + "/"
										+ FileUtils.FormetFileSize(item.getFileSize()));
					} else {
						helper.getView(R.id.mSeekbar).setVisibility(View.INVISIBLE);
						helper.getView(R.id.download_controll).setVisibility(View.GONE);
						helper.setText(R.id.media_size, FileUtils.FormetFileSize(item.getFileSize()));
					}
				} else {
					helper.getView(R.id.download_controll).getBackground().setLevel(TASK_PAUSE);
				}
			}
		};
		mListView.setAdapter(adapter);
		mDownloadService = new NDDownloadService();
		// The activity is passed as the result block, so the sorted rows arrive through
		// OnAnalyzeBackBlock.
		mDownloadService.getAllDownloadSectionByCourseId(courseId, this, this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Contants.NETWORK_CHANGED_ACTION);
		intentFilter.addAction(Contants.RELOAD_CHANGED_ACTION);
		intentFilter.addAction(Contants.SDCARD_STATUS_CHANGED);
		// Registered here and unregistered in onDestroy; the two calls must stay paired or
		// unregisterReceiver throws.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// registered for network, reload and SD card broadcasts, which are not acted on here
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a click toggles the row's selection and draws the check level straight on
		// the clicked view; the select-all label switches to "uncheck all" only when every row is
		// selected.
		NDDonwloadVideoNode node = (NDDonwloadVideoNode) parent.getAdapter().getItem(position);
		if (isEditing) {
			if (checkedNodes.contains(node)) {
				checkedNodes.remove(node);
				((ImageView) view.findViewById(R.id.check)).getBackground().setLevel(0);
			} else {
				checkedNodes.add(node);
				((ImageView) view.findViewById(R.id.check)).getBackground().setLevel(1);
			}
			if (checkedNodes.size() == adapter.getAdapterList().size()) {
				checkedAll_tv.setText(getResources().getString(R.string.chapter_download_uncheckedall));
			} else {
				checkedAll_tv.setText(getResources().getString(R.string.chapter_download_checkedall));
			}
		} else {
			// Outside edit mode the click acts on the section's download task, and does nothing if
			// it has none.
			task = (DownloadTask) NDManger.mDownloadTasks.get(node.getSectionId());
			if (task != null) {
				if (task.getNode() != null && task.getNode().isDownloadOver()) {
					// A finished download is played only after the play quota is fetched for this
					// section.
					dls.queryUserQuotaByLId(((NDDonwloadVideoNode) task.getNode()).getSectionId(), new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {

						@Override
						public void OnAnalyzeBackBlock(NDCommonResult commonResult, List<NDDonwloadVideoNode> list) {
							if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode() && list != null && list.size() > 0) {
								NDDonwloadVideoNode node = list.get(0);
								int cq = node.getCourseQ();
								int lq = node.getLessionQ();
								int free = node.getFree();
								// Playback is refused only when the course quota is non-zero, the
								// section is not free and either quota is at or below zero; for
								// example cq=5, lq=0, free=0 is refused, while cq=0 or free=1
								// plays. A failed or empty reply does nothing.
								if (cq != 0 && free != 1 && (cq <= 0 || lq <= 0)) {
									UIHelper.ToastMessage(DownloadSectionsActivity.this, "抱歉,本节播放次数已用完!");
								} else {
									Intent intent = new Intent(DownloadSectionsActivity.this, OfflineLocalPlayActivity.class);
									Bundle bundle = new Bundle();
									// "id" and "sectionid" both carry the section id as a string.
									bundle.putString("id", "" + ((NDDonwloadVideoNode) task.getNode()).getSectionId());
									bundle.putString("filename", ((NDDonwloadVideoNode) task.getNode()).getFilename());
									bundle.putString("courseImageUrl", ((NDDonwloadVideoNode) task.getNode()).getCourseImageUrl());
									bundle.putString("sectionName", ((NDDonwloadVideoNode) task.getNode()).getSectionName());
									bundle.putString("sectionid", "" + ((NDDonwloadVideoNode) task.getNode()).getSectionId());
									bundle.putString("ext", ((NDDonwloadVideoNode) task.getNode()).getExt());
									bundle.putString("vid", "" + ((NDDonwloadVideoNode) task.getNode()).getVid());
									intent.putExtras(bundle);
									startActivity(intent);
									overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								}
							}
						}
					}, this);
				} else {
					// For an unfinished task the row's current control level picks the action, so
					// the drawable level acts as the row's state.
					switch (((ImageView) view.findViewById(R.id.download_controll)).getBackground().getLevel()) {
					case TASK_WATING:
						// A waiting task is moved to the front and the running task paused, which
						// lets this one start next; its saved paused flag is cleared first.
						NDSaveData.saveDownloadPausedStatus(node.getSectionId(), false, this);
						DownloadQueue.getInstance().putTaskToFront(task);
						DownloadQueue.getInstance().pauseTask(DownloadQueue.getInstance().getDownloadingTask());
						break;
					case TASK_PAUSE:
						NDSaveData.saveDownloadPausedStatus(node.getSectionId(), false, this);
						// Resuming starts the task either way; a full queue shows it as waiting,
						// otherwise as downloading.
						if (DownloadQueue.getInstance().isQueueFulled()) {
							DownloadQueue.getInstance().beginTask(task);
							((ImageView) view.findViewById(R.id.download_controll)).getBackground().setLevel(TASK_WATING);
						} else {
							DownloadQueue.getInstance().beginTask(task);
							((ImageView) view.findViewById(R.id.download_controll)).getBackground().setLevel(TASK_DOWNLOADING);
						}
						break;
					case TASK_DOWNLOADING:
						// The paused flag is saved before pausing, so the choice is kept for this
						// section.
						NDSaveData.saveDownloadPausedStatus(node.getSectionId(), true, this);
						DownloadQueue.getInstance().pauseTask(task);
						((ImageView) view.findViewById(R.id.download_controll)).getBackground().setLevel(TASK_PAUSE);
						break;
					default:
						break;
					}
				}
			}
		}
		// Rebinds all rows after any click, and convert recomputes control levels from the queue.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware back key returns RESULT_OK like the back view, and super.onKeyUp still
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}
