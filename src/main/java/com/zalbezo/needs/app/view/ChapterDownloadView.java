package com.zalbezo.needs.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbezo.needs.app.NDManger;
import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.app.utils.UIHelper;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NetworkDefine;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.Model.chapter;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.Model.lesson;
import com.hb.views.PinnedSectionListView;
import com.dalvodex.app.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shown inside a PopupWindow supplied through setPop; the back and download buttons dismiss it, so
 * setPop must be called before either can be tapped.
 */
public class ChapterDownloadView extends RelativeLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static String TAG = ChapterDownloadView.class.getSimpleName();
	private Context mContext;
	private LayoutInflater inflater;
	private TextView checkedAll_tv;
	private TextView download_tv;
	private ImageView back;
	private ListView mChaperListView;
	private MyBasePinnedAdapter adapter;
	// 当前选中的节
	private List<lesson> checkedSectiones = new ArrayList<lesson>();
	private PopupWindow pop;
	private List<Object> list = new ArrayList<Object>();
	private course mCourse;
	/**
	 * Number of lessons a full selection holds; onItemClick compares the selection size with it to
	 * switch the select-all label.
	 */
	private int totalSections = 0;

	public ChapterDownloadView(Context context, List<Object> list,
			course courseinfo) {
		super(context);
		mContext = context;
		this.list = list;
		mCourse = courseinfo;
		inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.chapter_download_layout, null);
		back = (ImageView) v.findViewById(R.id.back);
		back.setOnClickListener(this);
		checkedAll_tv = (TextView) v.findViewById(R.id.checkedAll_tv);
		checkedAll_tv.setOnClickListener(this);
		download_tv = (TextView) v.findViewById(R.id.download_tv);
		download_tv.setOnClickListener(this);
		mChaperListView = (ListView) v.findViewById(R.id.chaper_list_view);
		adapter = new MyBasePinnedAdapter(this.list, mContext);
		mChaperListView.setAdapter(adapter);
		mChaperListView.setOnItemClickListener(this);

		// The list mixes chapter headers and lessons, so only lesson entries are counted.
		Iterator iterator = this.list.iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			if (o instanceof lesson) {
				totalSections++;
			}
		}

		addView(v);
	}

	private boolean checkSDCardSpaceAvailable() {
		return true;
	}

	/* 返回全选还是反选第一步就是把所有的选择项（checkedSectiones）清除 */
	private void checkedAllSectiones() {
		checkedSectiones.clear();

		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			if (o instanceof lesson) {
				// A lesson is selectable only if no download task is registered under its id and
				// it is not a POLYVLIVE lesson with a non-empty media URI.
				if ((NDManger.mDownloadTasks == null || NDManger.mDownloadTasks
						.get(Integer.valueOf(((lesson) o).getId())) == null)
						&& !(Contants.POLYVLIVE.equals(((lesson) o)
								.getMediaSource()) && !StringUtils
								.isEmpty(((lesson) o).getMediaUri()))) {
					this.checkedSectiones.add((lesson) o);
				}
			}
		}

		// After select-all, a full selection means every selectable lesson, not every lesson.
		totalSections = checkedSectiones.size();
		adapter.notifyDataSetChanged();
	}

	public class MyBasePinnedAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {
		private List<Object> list;
		private Context mContext;
		private LayoutInflater inflater = null;

		public MyBasePinnedAdapter(List<Object> list, Context context) {
			this.list = list;
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		/**
		 * How many items are in the data set represented by this Adapter.
		 * 
		 */
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		/**
		 * Get the data item associated with the specified position in the data
		 * set.
		 * 
		 * @param position
		 *            Position of the item whose data we want within the adapter's
		 *            data set.
		 * 
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Get the row id associated with the specified position in the list.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set whose
		 *            row id we want.
		 * 
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Get a View that displays the data at the specified position in the
		 * data set.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set of the
		 *            item whose view we want.
		 * @param convertView
		 *            The old view to reuse, if possible.
		 * @param parent
		 *            The parent that this view will eventually be attached to
		 * 
		 * @return A View corresponding to the data at the specified position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = new LinearLayout(mContext);
				// Every new row is a fresh LinearLayout holding the inflated item, so the Holder
				// tag always sits on that wrapper.
				inflater.inflate(R.layout.chapter_download_item_layout,
						(LinearLayout) convertView);
				holder.section_name = (TextView) convertView
						.findViewById(R.id.section_name);
				holder.chapter_name = (TextView) convertView
						.findViewById(R.id.chapter_name);
				holder.download_status = (ImageView) convertView
						.findViewById(R.id.download_checked);
				holder.chapter_layout = (LinearLayout) convertView
						.findViewById(R.id.chapter_layout);
				holder.section_layout = (RelativeLayout) convertView
						.findViewById(R.id.section_layout);
				holder.section_line = convertView
						.findViewById(R.id.section_line);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Object o = getItem(position);
			if (o instanceof chapter) {
				// The same row layout serves chapters and lessons; each branch must set both
				// sub-layouts' visibility because recycled rows keep the other kind's state.
				holder.chapter_layout.setVisibility(View.VISIBLE);
				holder.chapter_name.setText("第"
						+ StringUtils.foematInteger(((chapter) o).getNumber().intValue())
						+ "章  " + ((chapter) o).getTitle());
				holder.section_layout.setVisibility(View.GONE);
			} else {
				holder.section_name.setText(((lesson) o).getChapterNumber()
						+ "-" + ((lesson) o).getNumber() + " "
						+ ((lesson) o).getTitle());
				holder.chapter_layout.setVisibility(View.GONE);
				holder.section_layout.setVisibility(View.VISIBLE);
				// Reset to VISIBLE on every bind, since a recycled row may still carry INVISIBLE
				// from an earlier lesson.
				holder.download_status.setVisibility(View.VISIBLE);
				if (checkedSectiones.contains(o)) {
					// The checkbox background is switched by drawable level: 1 for selected, 0 for
					// not selected.
					holder.download_status.getBackground().setLevel(1);
				} else {
					holder.download_status.getBackground().setLevel(0);
				}
				// The checkbox is hidden for lessons whose source is not VIDEOSELF
				// (case-insensitive) and for lessons that already have a download task.
				if (!Contants.VIDEOSELF.equalsIgnoreCase(((lesson) o)
						.getMediaSource())
						|| !(NDManger.mDownloadTasks == null || NDManger.mDownloadTasks
								.get(Integer.valueOf(((lesson) o).getId())) == null)) {
					holder.download_status.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			// Chapters are type 1 and lessons type 0; getViewTypeCount must stay at 2 to cover
			// both.
			return list.get(position) instanceof chapter ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		class Holder {
			TextView section_name;
			TextView chapter_name;
			ImageView download_status;
			LinearLayout chapter_layout;
			RelativeLayout section_layout;
			View section_line;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only chapter headers stay pinned at the top while scrolling.
			return 1 == viewType;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkedAll_tv:
			// The label text is the only record of the mode: showing the select-all string means
			// the next tap selects all, otherwise it clears.
			boolean selectAllShown = checkedAll_tv.getText().equals(
					mContext.getResources().getString(
							R.string.chapter_download_checkedall));
			if (selectAllShown) {
				this.checkedAllSectiones();
				checkedAll_tv.setText(mContext.getResources().getString(
						R.string.chapter_download_uncheckedall));
			} else {
				this.checkedSectiones.clear();
				totalSections = 0;
				adapter.notifyDataSetChanged();
				checkedAll_tv.setText(mContext.getResources().getString(
						R.string.chapter_download_checkedall));
			}
			break;

		case R.id.download_tv:
			// Downloads are queued only when the current network is not WWAN; on WWAN nothing is
			// added but the popup still closes.
			boolean onWwan = NDNetwork.currentNetwork(mContext) == NetworkDefine.NetworkStatus.NETWORK_STATUS_WWAN;
			if (!onWwan) {
				for (lesson l : checkedSectiones) {
					NDDonwloadVideoNode videoNode = new NDDonwloadVideoNode(mContext);
					// Each of these parseInt calls throws NumberFormatException if the course or
					// lesson field is null or non-numeric, which ends the loop partway.
					videoNode.setCourseId(Integer.parseInt(mCourse.getId()));
					videoNode.setChapter_seq(Integer.parseInt(l.getChapterNumber()));
					videoNode.setCourseName(mCourse.getTitle());
					videoNode.setCourseImageUrl(mCourse.getMiddlePicture());
					videoNode.setSection_seq(Integer.parseInt(l.getNumber()));
					videoNode.setSectionName(l.getTitle());
					// An empty value or the literal text "null" both map to 0.
					if (StringUtils.isEmpty(l.getCourseQ())
							|| "null".equals(l.getCourseQ())) {
						videoNode.setCourseQ(0);
					} else {
						videoNode.setCourseQ(Integer.parseInt(l.getCourseQ()));
					}

					if (StringUtils.isEmpty(l.getLessonQ())
							|| "null".equals(l.getLessonQ())) {
						videoNode.setLessionQ(0);
					} else {
						videoNode.setLessionQ(Integer.parseInt(l.getLessonQ()));
					}

					videoNode.setFree(Integer.parseInt(l.getFree()));
					videoNode.setSectionId(Integer.parseInt(l.getId()));
					if (l.getSize() != null)
						videoNode.fileSize = Long.parseLong(l.getSize());
					// Without HLS URLs the media URI is downloaded; with them only the VID_HIGH
					// entry is used, and if that key is absent downloadUrl is left unset.
					if (l.getHlsUrls() == null) {
						videoNode.setVid(l.getVid());
						videoNode.downloadUrl = l.getMediaUri().toString();
					} else {
						if (l.getHlsUrls().containsKey(Contants.VID_HIGH)) {
							videoNode.downloadUrl = l.getHlsUrls()
									.get(Contants.VID_HIGH);
						}
						videoNode.setVid(l.getVid());
					}

					videoNode.setExt(l.getExt());

					DownloadTask task = new DownloadTask(videoNode);
					// Registering the task under the section id is what makes the selectable
					// checks and the checkbox hiding treat this lesson as already downloading.
					if (NDManger.mDownloadTasks != null) {
						NDManger.mDownloadTasks.put(videoNode.getSectionId(), task);
					}
					videoNode.saveInitVideoNodeToDB();
					DownloadQueue.getInstance().addTask(task);
				}
				if (checkedSectiones.size() > 0) {
					UIHelper.ToastMessage(mContext, mContext.getString(R.string.add_to_download_success));
				}
			}
			pop.setFocusable(false);
			pop.dismiss();
			break;

		case R.id.back:
			pop.setFocusable(false);
			pop.dismiss();
			break;
		}
	}

	/**
	 * Callback method to be invoked when an item in this AdapterView has been
	 * clicked.
	 * <p>
	 * Implementers can call getItemAtPosition(position) if they need to access
	 * the data associated with the selected item.
	 * 
	 * @param parent
	 *            The AdapterView where the click happened.
	 * @param view
	 *            The view within the AdapterView that was clicked (this will be
	 *            a view provided by the adapter)
	 * @param position
	 *            The position of the view in the adapter.
	 * @param id
	 *            The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object o = parent.getAdapter().getItem(position);
		// Taps on chapter headers are ignored, and so are taps on lessons whose checkbox the
		// adapter hides (not VIDEOSELF, or a download task already registered).
		if (o instanceof lesson && Contants.VIDEOSELF.equalsIgnoreCase(((lesson) o).getMediaSource())
				&& (NDManger.mDownloadTasks == null
						|| NDManger.mDownloadTasks.get(Integer.valueOf(((lesson) o).getId())) == null)) {
			if (checkedSectiones.contains(o)) {
				checkedSectiones.remove(o);
				// Removing one lesson from a full selection switches the label back to select-all.
				if (checkedSectiones.size() != totalSections)
					checkedAll_tv.setText(getResources().getString(
							R.string.chapter_download_checkedall));
			} else {
				checkedSectiones.add((lesson) o);
				// Adding the last missing lesson makes the selection full, so the label offers
				// unselect-all.
				if (checkedSectiones.size() == totalSections)
					checkedAll_tv.setText(getResources().getString(
							R.string.chapter_download_uncheckedall));
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void setPop(PopupWindow pop) {
		this.pop = pop;
	}
}
