/*
 * Shows the courses that have downloaded videos as a list, with a text label and a bar for used
 * and free storage, and keeps both current. onActivityCreated wires the list, its adapter and a
 * content observer on the download table. It also starts two self-repeating five-second messages
 * on handler, which redraw the rows and the storage display. onStart posts a delayed message to
 * mHandler, which asks the download service for all courses only while the adapter is empty; the
 * service answers through OnAnalyzeBackBlock, which refills the adapter or shows the guidance
 * view. Database changes seen while the fragment is visible, and a RESULT_OK return from the
 * sections screen, reload the list and the storage figures.
 */
package com.zalbezo.needs.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.needs.app.ui.DownloadSectionsActivity;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.adaper.BaseAdapterHelper;
import com.zalbezo.needs.base.adaper.QuickAdapter;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.FileUtils;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.NDDownloadServiceInterface;
import com.zalbezo.needs.logic.NDResolution;
import com.zalbezo.needs.logic.db.DBCommon;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;
import com.dalvodex.app.R;
import com.cyvara.uikit.PullToRefreshView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadFragment extends Fragment implements NDAnalyzeBackListBlock<NDDonwloadVideoNode>, AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener {

    private static String TAG = DownloadFragment.class.getSimpleName();
    private PullToRefreshView mListView;
    private QuickAdapter<NDDonwloadVideoNode> adapter;
    private Context mContext;
    private TextView sdcard_space;
    private ImageView used_img;

    /**
     * These two values are the message codes for the handler below.
     */
    private int refresh_state = 0;
    private int refresh_space = 1;
    /**
     * Each message reposts itself after five seconds, so both loops run from onActivityCreated
     * until onDestroy removes them; the refresh_state loop redraws the rows, so the downloading
     * icon follows the queue's current task.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refresh_state) {
                adapter.notifyDataSetChanged();
                sendEmptyMessageDelayed(refresh_state, 5 * 1000);
            }

            if (msg.what == refresh_space) {
                showSdCardSpace();
                sendEmptyMessageDelayed(refresh_space, 5 * 1000);
            }
            super.handleMessage(msg);
        }

    };
    private List<NDDonwloadVideoNode> list = new ArrayList<NDDonwloadVideoNode>();
    private NDGuidanceView mGuidanceView = null;

    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The guidance view starts here with a 192dp top margin; OnAnalyzeBackBlock resets it to
        // 110dp before showing it for an empty result.
        mGuidanceView = new NDGuidanceView(getActivity());
        mGuidanceView.setLayoutMarginTop(getActivity().getResources().getDimensionPixelSize(
                R.dimen.need_192_dp));
        return inflater.inflate(R.layout.download_layout, null);
    }

    private NDDownloadServiceInterface mDownloadService = null;
    /**
     * The message code is ignored, so any message triggers the check. It loads only while the
     * adapter holds no rows, so returning to this fragment (onStart again) does not reload a
     * filled list. Later reloads come from the observer or onActivityResult.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (adapter.getAdapterList().size() == 0)
                mDownloadService.getAllDownloadCourse(DownloadFragment.this, getActivity());
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mDownloadService = new NDDownloadService();

        // Views are looked up through the activity, not the inflated root, so the activity's
        // window must already contain these ids at this point.
        mListView = (PullToRefreshView) getActivity().findViewById(R.id.mListView);
        mListView.setOnItemClickListener(this);
        mListView.setOnFooterRefreshListener(this);
        mContext = getActivity();
        adapter = new QuickAdapter<NDDonwloadVideoNode>(mContext, R.layout.downcourse_item_layout, list) {

            @Override
            protected void convert(final BaseAdapterHelper helper, NDDonwloadVideoNode item) {
                helper.setText(R.id.video_course_item_title, item.getCourseName());
                // The downloading icon shows only on the row whose course id equals the course of
                // the queue's current task. Every path sets the visibility, so a reused row does
                // not keep the icon from another course.
                if (DownloadQueue.getInstance().getDownloadingTask() != null) {
                    if (item.getCourseId() == ((NDDonwloadVideoNode) DownloadQueue.getInstance()
                            .getDownloadingTask().getNode()).getCourseId()) {
                        helper.getView(R.id.downloading_img).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.downloading_img).setVisibility(View.GONE);
                    }
                } else {
                    helper.getView(R.id.downloading_img).setVisibility(View.GONE);
                }

                helper.setImageUrl(R.id.video_course_item_cover, item.getCourseImageUrl(),
                        NDCacheManager.getInstance().getImageLoader(), 0, 0, false,
                        NDAsyncImageDefine.ImageType.CICLE_IMAGE, null);

                // Both figures are requested on every bind and written into the row when the
                // service calls back, using the first element of the returned list; the size is
                // formatted by FileUtils.FormetFileSize.
                mDownloadService.getSectionCountByCourseId(item.getCourseId(),
                        new NDAnalyzeBackListBlock<Integer>() {

                            @Override
                            public void OnAnalyzeBackBlock(NDCommonResult commonResult,
                                    List<Integer> data) {
                                helper.setText(R.id.learnedcount_tv,
                                        String.valueOf(data.get(0)) + "");
                            }
                        }, mContext);
                mDownloadService.getTotalSizeByCourseId(item.getCourseId(),
                        new NDAnalyzeBackListBlock<Long>() {

                            @Override
                            public void OnAnalyzeBackBlock(NDCommonResult commonResult,
                                    List<Long> data) {
                                helper.setText(R.id.learnedtime_tv,
                                        FileUtils.FormetFileSize(data.get(0)));
                            }
                        }, mContext);
            }
        };

        mListView.setDataAdapter(adapter);

        used_img = (ImageView) getActivity().findViewById(R.id.used_img);
        sdcard_space = (TextView) getActivity().findViewById(R.id.sdcard_space);

        showSdCardSpace();

        // The true flag also reports changes to URIs below the download table URI; onDestroy
        // removes this observer.
        getActivity()
                .getContentResolver()
                .registerContentObserver(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, true, observer);

        handler.sendEmptyMessageDelayed(refresh_state, 5 * 1000);
        handler.sendEmptyMessageDelayed(refresh_space, 5 * 1000);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void OnAnalyzeBackBlock(NDCommonResult commonResult, List<NDDonwloadVideoNode> data) {
        // The adapter is cleared before the result code is checked. Any code other than success or
        // empty, or success with null data, leaves the list empty. The empty code also switches
        // the list to the guidance view with the no-download icon and text.
        adapter.clear();
        ArrayList<NDDonwloadVideoNode> listdata = new ArrayList<NDDonwloadVideoNode>();
        if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
            if (data != null) {
                mListView.setAdapterViewWhenHasData();
                for (Iterator<NDDonwloadVideoNode> iterator = data.iterator(); iterator.hasNext();) {
                    NDDonwloadVideoNode node = iterator.next();
                    listdata.add(node);
                }
                adapter.addAll(listdata);
            }
        } else if (NDCommonResult.NDResultCode.ND_RESULT_CODE_EMPTY == commonResult.getResultCode()) {
            mGuidanceView.setGuidanceBitmap(R.drawable.no_download_icon);
            mGuidanceView.setGuidanceText(R.string.no_download_label);
            mGuidanceView.setLayoutMarginTop(getResources()
                    .getDimensionPixelSize(R.dimen.need_110_dp));
            mListView.setGuidanceViewWhenNoData(mGuidanceView);
        }
    }

    /**
     * The Handler is created when the fragment is constructed, so onChange runs on that thread's
     * looper. Reloads happen only while getUserVisibleHint is true; changes seen while hidden are
     * not replayed later.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (getUserVisibleHint()) {
                mDownloadService.getAllDownloadCourse(DownloadFragment.this, getActivity());
                showSdCardSpace();
            }
            super.onChange(selfChange);
        }
    };

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mListView.onHeaderRefreshComplete();
        mListView.onFooterRefreshComplete();
    }

    /**
     * With two SD cards the configured download path is measured, otherwise primary external
     * storage. The bar width is the used share of the device width. For example, 32,000 total and
     * 8,000 free on a 1080-pixel screen give 24,000 × 1080 / 32,000 = 810 px. The product is
     * computed in long before dividing, and a zero total leaves the width at 0 instead of dividing
     * by zero.
     */
    private synchronized void showSdCardSpace() {
        long allsize;
        long unusedsize;
        if (FileUtils.isTwoSdcard(mContext)) {
            allsize = FileUtils.getAllSDSize(NDSaveData.getDownloadSDcardPath(mContext));
            unusedsize = FileUtils.getAvailaleSDSize(NDSaveData.getDownloadSDcardPath(mContext));
        } else {
            allsize = FileUtils.getAllSDSize(Environment.getExternalStorageDirectory().getPath());
            unusedsize = FileUtils.getAvailaleSDSize(Environment.getExternalStorageDirectory()
                    .getPath());
        }
        String usedString = FileUtils.FormetFileSize(allsize - unusedsize);
        String unusedString = FileUtils.FormetFileSize(unusedsize);
        sdcard_space.setText(mContext.getString(R.string.space_label, usedString, unusedString));
        ViewGroup.LayoutParams params = used_img.getLayoutParams();
        params.width = 0;
        if (allsize != 0)
            params.width = (int) ((allsize - unusedsize)
                    * NDResolution.getInstance(mContext).getDevWidth(mContext) / allsize);
        used_img.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        // Stops the observer and both five-second loops, which would otherwise keep touching the
        // adapter and views after destruction.
        getActivity().getContentResolver().unregisterContentObserver(observer);
        handler.removeMessages(refresh_state);
        handler.removeMessages(refresh_space);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // A half-second delay; mHandler only uses the message as a trigger.
        mHandler.sendEmptyMessageDelayed(refresh_state, 500);
        super.onStart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The course id travels under the key courseId; REQUEST_SECTIONS lets onActivityResult
        // recognise the return.
        NDDonwloadVideoNode node = (NDDonwloadVideoNode) parent.getAdapter().getItem(position);

        Intent intent = new Intent(mContext, DownloadSectionsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", node.getCourseId());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SECTIONS);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    }

    private int REQUEST_SECTIONS = 10;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the sections screen reloads the courses and the storage
        // display; other results or request codes only reach super.
        if (requestCode == REQUEST_SECTIONS && resultCode == Activity.RESULT_OK) {
            mDownloadService.getAllDownloadCourse(DownloadFragment.this, mContext);
            showSdCardSpace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
