/*
 * Hosts two tabs, left and right, that swap a post-list child fragment and a reply-list child
 * fragment into the my_talk_fragment container. Each child is created on first use and kept in
 * fragments, keyed by its tab's view id, so switching back reuses the same instance. The first
 * display and each tab click send a message to mHandler. mHandler runs the replace transaction
 * later on its looper, while the click handler updates the tabs' background levels and text colors
 * right away.
 */
package com.zalbezo.needs.app.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvodex.app.R;

public class MyTalkFragment extends Fragment implements View.OnClickListener {

    private View rootview;

    private TextView left;

    private TextView right;

    /**
     * Holds the child fragment created most recently; the handler reads its targets from
     * fragments, not from this field.
     */
    private Fragment mContent;

    /**
     * Drawable level for the unselected tab; check (1) marks the selected one, and the tab
     * backgrounds switch appearance by level.
     */
    private int uncheck = 0;

    private int check = 1;

    /**
     * Keys are R.id.left and R.id.right; entries are added lazily and never removed.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public SparseArray<Fragment> getFragments() {
        return fragments;
    }

    public static MyTalkFragment newInstance() {
        MyTalkFragment fragment = new MyTalkFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MyTalkFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the view, wires both tabs and selects left. Later calls reuse
        // the cached view and only detach it from its old parent, since a View can have only one
        // parent.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.my_talk, container, false);
            left = (TextView) rootview.findViewById(R.id.left);
            left.setOnClickListener(this);
            right = (TextView) rootview.findViewById(R.id.right);
            right.setOnClickListener(this);
            left.getBackground().setLevel(check);
            right.getBackground().setLevel(uncheck);

            // Sent before the left fragment is stored below, but handled only after onCreateView
            // returns, so fragments already holds the entry when the replace runs.
            Message m = new Message();
            m.what = R.id.left;
            mHandler.sendMessage(m);
        } else {
            ViewGroup parent = (ViewGroup) rootview.getParent();
            if (parent != null) {
                parent.removeView(rootview);
            }
        }
        // Checked on every call, so the left child exists before any queued switch to it is
        // handled.
        if (fragments.get(R.id.left) == null) {
            mContent = MyTalkPostListFragment.newInstance();
            fragments.put(R.id.left, mContent);
        }

        return rootview;
    }

    @Override
    public void onClick(View v) {
        // Each branch ensures its tab's fragment exists, queues the switch, then sets the clicked
        // tab to level 1 with white text and the other to level 0 with the title color.
        switch (v.getId()) {
            case R.id.left:
                if (fragments.get(R.id.left) == null) {
                    mContent = MyTalkPostListFragment.newInstance();
                    fragments.put(R.id.left, mContent);
                }

                Message m = new Message();
                m.what = R.id.left;
                mHandler.sendMessage(m);

                left.getBackground().setLevel(check);
                left.setTextColor(getResources().getColor(R.color.white));
                right.getBackground().setLevel(uncheck);
                right.setTextColor(getResources().getColor(R.color.sliding_title_backgroud_color));
                break;
            case R.id.right:
                if (fragments.get(R.id.right) == null) {
                    mContent = MyTalkReplyListFragment.newInstance();
                    fragments.put(R.id.right, mContent);
                }

                Message n = new Message();
                n.what = R.id.right;
                mHandler.sendMessage(n);

                left.getBackground().setLevel(uncheck);
                left.setTextColor(getResources().getColor(R.color.sliding_title_backgroud_color));
                right.getBackground().setLevel(check);
                right.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Created with the no-argument constructor, so messages run on the Looper of the thread that
     * built this fragment. commitAllowingStateLoss lets the swap go through even after state has
     * been saved, at the risk that the change is lost on restore.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case R.id.left:
                    // replace removes whichever child is in the container and adds the tab's
                    // cached instance.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.my_talk_fragment, fragments.get(R.id.left)).commitAllowingStateLoss();
                    break;
                case R.id.right:
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.my_talk_fragment, fragments.get(R.id.right)).commitAllowingStateLoss();
                    break;
                default:
                    break;
            }
        }
    };
}
