/*
 * Chat panel for a live session, made of a message list, an input box, a send button and an
 * emoticon grid. MeetingManager owns the message list: the adapter holds that list, and the
 * fragment only redraws it, after a send and on each ReceivePublicMessageEvent delivered while the
 * fragment is resumed. onCreateView wires the views, but mContext, the input manager and the
 * adapter are set only in onActivityCreated. The emoticon handler and the row builder therefore
 * rely on that step having run. Sending hands the trimmed text to MeetingManager.sendPublicMessage
 * and clears the box. A sent message appears only once the manager's list contains it.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.base.NDAsyncImageDefine;
import com.zalbezo.needs.base.NDBitmapScaledAndHandled;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDImageHandleInterface;
import com.zalbezo.needs.base.NDImageView;
import com.evvaNix.MeetingEvent.MeetingManager;
import com.evvaNix.MeetingEvent.ReceivePublicMessageEvent;
import com.dalvodex.app.R;
import com.cyvara.widget.CustomEditView;
import com.cyvara.widget.EmoGridView;
import com.cyvara.widget.Emoparser;
import com.threebody.domain.MessageBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LiveTalkFragment extends Fragment implements View.OnClickListener,
		TextWatcher {
	private ListView talk_list;
	private Button talk_send;
	private CustomEditView talk_input;
	private View view;
	private Context mContext;
	/**
	 * Set in onActivityCreated; used to hide the keyboard when the emoticon button is tapped.
	 */
	private InputMethodManager inputManager = null;
	private EmoGridView emoGridView = null;
	private ImageView emoBtn;
	private MsgItemAdapter adapter;

	public LiveTalkFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.talk_list_contant, container, false);

		talk_list = (ListView) view.findViewById(R.id.talk_list);
		talk_send = (Button) view.findViewById(R.id.talk_send);

		talk_send.setOnClickListener(this);

		talk_input = (CustomEditView) view.findViewById(R.id.talk_input);

		// Hides the emoticon grid when the input gains focus, so the keyboard and the grid are not
		// shown together; emoGridView is assigned further down in this method.
		talk_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (emoGridView.getVisibility() == View.VISIBLE) {
						emoGridView.setVisibility(View.GONE);
					} 
				}
			}
		});
		
		talk_input.setOnClickListener(this);
		talk_input.addTextChangedListener(this);
		
		emoGridView = (EmoGridView) view.findViewById(R.id.emo_gridview);

		emoGridView.setOnEmoGridViewItemClick(new EmoGridView.OnEmoGridViewItemClick() {

			@Override
			public void onItemClick(int facesPos, int viewIndex) {
				// The cell after each page of 20 faces (clamped to the list size) deletes the last phrase
				int deletePos = (viewIndex + 1) * 20;

				// Clamps the delete cell on the last, shorter page. Example: viewIndex 1 gives 40,
				// and with 35 faces the delete cell becomes position 35.
				if (deletePos > Emoparser.getInstance(mContext)
						.getResIdList().length) {
					deletePos = Emoparser.getInstance(mContext)
							.getResIdList().length;
				}

				// Delete cell: removes the text from the last "[" onward, so "hi[smile]" becomes
				// "hi". Text with no "[" is set back unchanged, and empty text is left alone.
				if (deletePos == facesPos) {
					String msgContent = talk_input.getText().toString();
					if (msgContent.isEmpty()) {
						return;
					} else {
						if (msgContent.contains("[")) {
							msgContent = msgContent.substring(0,
									msgContent.lastIndexOf("["));
						}
						talk_input.setText(msgContent);
					}

				} else {
					// facesPos indexes the resource-id list, and the id maps to the phrase that is
					// inserted; when no phrase is found, nothing is inserted.
					int resId = Emoparser.getInstance(mContext).getResIdList()[facesPos];
					String phrase = Emoparser.getInstance(mContext)
							.getIdPhraseMap().get(resId);
					int startIndex = talk_input.getSelectionStart();
					Editable edit = talk_input.getEditableText(); // 得到EditText中的输入数据
					if (startIndex < 0 || startIndex >= edit.length()) {
						// 在光标为-1或者大于输入数据长度的情况下，直接追加输入，不然出错哦
						if (null != phrase)
							edit.append(phrase);
					} else {
						if (null != phrase)
							edit.insert(startIndex, phrase); // 光标所在位置插入文字
					}
				}
				// Both branches end with the cursor at the end of the text, even after an insert
				// in the middle.
				Editable editable = talk_input.getText();
				Selection.setSelection(editable, editable.length());// 设置光标在最后
			}
		});
		// Called after the click handler is attached.
		emoGridView.setAdapter();

		emoBtn = (ImageView) view.findViewById(R.id.emoji);

		emoBtn.setOnClickListener(this);

		initData();

		return view;
	}

	public void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration follows onResume/onPause, so message events are handled only while the
		// fragment is in the foreground.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First point where the Activity context is available; the adapter's getView uses it to
		// inflate rows.
		mContext = getActivity();
		inputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The adapter takes the manager's message list when it is constructed, and the notify
		// calls re-read that same list object.
		adapter = new MsgItemAdapter();
		talk_list.setAdapter(adapter);
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	public void talk(String content_str) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.emoji:

			// Hides the soft keyboard before toggling the grid, so only one of them takes the
			// space.
			inputManager.hideSoftInputFromWindow(talk_input.getWindowToken(),
					0);
			// Toggles between GONE and VISIBLE; any other visibility is left unchanged.
			if (emoGridView.getVisibility() == View.GONE) {
				emoGridView.setVisibility(View.VISIBLE);
			} else if (emoGridView.getVisibility() == View.VISIBLE) {
				emoGridView.setVisibility(View.GONE);
			}
			break;

		case R.id.talk_send:
			// The text is trimmed, so whitespace-only input counts as empty: a toast is shown and
			// nothing is sent.
			String content_str = talk_input.getText().toString().trim();
			if ("".equals(content_str)) {
				Toast.makeText(getActivity(), "你还没有说话哦~~", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			MeetingManager.getInstance().sendPublicMessage(content_str);
			talk_input.setText("");
			// Redraws from the manager's list; the new message shows only if sendPublicMessage
			// added it there.
			adapter.notifyDataSetChanged();
			// Closes the emoticon grid after a send.
			if (emoGridView.getVisibility() == View.VISIBLE) {
				emoGridView.setVisibility(View.GONE);
			}

			break;
		}
	}

	/**
	 * Backs the chat list with the list object MeetingManager returned at construction. Rows are
	 * never added here; redraws show whatever that list holds.
	 */
	class MsgItemAdapter extends BaseAdapter {

		List<MessageBean> msgList = MeetingManager.getInstance()
				.getListMsg();

		public MsgItemAdapter() {
		}

		public int getCount() {
			// A null list is shown as zero rows.
			return msgList != null ? msgList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return msgList != null ? msgList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the ViewHolder pattern to reuse inflated rows. Each row holds both a received and a
		 * sent layout, and exactly one is made visible, because a recycled view may carry either.
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.nd_msgitem, null);
				holder = new ViewHolder();
				holder.recvRl = (RelativeLayout) convertView
						.findViewById(R.id.recvType);
				holder.user_head = (NDImageView) convertView
						.findViewById(R.id.user_head);
				holder.sendName = (TextView) convertView
						.findViewById(R.id.sendname);
				holder.recvTime = (TextView) convertView
						.findViewById(R.id.recvtime);
				holder.recvTv = (TextView) convertView.findViewById(R.id.recvtv);
				holder.sendRl = (RelativeLayout) convertView
						.findViewById(R.id.sendType);
				holder.self_head = (NDImageView) convertView
						.findViewById(R.id.self_head);
				holder.sendTime = (TextView) convertView
						.findViewById(R.id.sendtime);
				holder.sendTv = (TextView) convertView.findViewById(R.id.sendtv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageBean msginfo = msgList.get(position);
			
			// Received message: shows the sender's name, falling back to the user-info name when
			// the message name is empty. The avatar URL stays an empty string when there is no
			// portrait.
			if (!msginfo.isMe()) {
				holder.recvRl.setVisibility(View.VISIBLE);
				holder.sendRl.setVisibility(View.GONE);
				String strName = msginfo.getName();
				String headurl = "";
				if (msginfo.getUinfo() != null
						&& !StringUtils.isEmpty(msginfo.getUinfo()
								.getUser_portraitUri())) {
					headurl = msginfo.getUinfo().getUser_portraitUri();
				}
				if (StringUtils.isEmpty(strName) && msginfo.getUinfo() != null) {
					strName = msginfo.getUinfo().getUser_name();
				}
				holder.sendName.setText(strName);
				holder.recvTime.setText(msginfo.getStrTime());
				holder.user_head.setDefaultImageResId(R.drawable.icon_tx);
				holder.user_head.setErrorImageResId(R.drawable.icon_tx);
				// The shape callback rounds the bitmap only for CICLE_IMAGE and returns null
				// otherwise; scaleBitmap always returns null.
				holder.user_head.setImageUrl(headurl, NDCacheManager
						.getInstance().getImageLoader(), 0, 0, true,
						NDAsyncImageDefine.ImageType.CICLE_IMAGE, new NDImageHandleInterface() {
							@Override
							public Bitmap scaleBitmap(Bitmap paramBitmap,
									int iWidth, int iHeight) {
								return null;
							}

							@Override
							public Bitmap handleBitmapShape(Bitmap bitmap,
									NDAsyncImageDefine.ImageType mCurrentType) {
								return NDAsyncImageDefine.ImageType.CICLE_IMAGE == mCurrentType ? NDBitmapScaledAndHandled
										.toRoundBitmap(bitmap) : null;
							}
						});

				holder.recvTv.setText(Emoparser.getInstance(mContext)
						.emoCharsequence(msginfo.getMessage()));

			} else {
				// Own message: no name is shown, only time, text and avatar.
				holder.sendRl.setVisibility(View.VISIBLE);
				holder.recvRl.setVisibility(View.GONE);
				holder.sendTime.setText(msginfo.getStrTime());
				// Emoticon phrases in the text are turned by the parser into a displayable
				// sequence.
				holder.sendTv.setText(Emoparser.getInstance(mContext)
						.emoCharsequence(msginfo.getMessage()));
				holder.self_head.setDefaultImageResId(R.drawable.icon_tx);
				holder.self_head.setErrorImageResId(R.drawable.icon_tx);
				String url = "";
				if (msginfo.getUinfo() != null
						&& !StringUtils.isEmpty(msginfo.getUinfo()
								.getUser_portraitUri())) {
					url = msginfo.getUinfo().getUser_portraitUri();
				}
				holder.self_head.setImageUrl(url, NDCacheManager.getInstance()
						.getImageLoader(), 0, 0, true, NDAsyncImageDefine.ImageType.CICLE_IMAGE,
						new NDImageHandleInterface() {
							@Override
							public Bitmap scaleBitmap(Bitmap paramBitmap,
									int iWidth, int iHeight) {
								return null;
							}

							@Override
							public Bitmap handleBitmapShape(Bitmap bitmap,
									NDAsyncImageDefine.ImageType mCurrentType) {
								return NDAsyncImageDefine.ImageType.CICLE_IMAGE == mCurrentType ? NDBitmapScaledAndHandled
										.toRoundBitmap(bitmap) : null;
							}
						});
			}

			return convertView;
		}
	}

	/**
	 * Caches the child views of one row, covering both the received and the sent variant.
	 */
	static class ViewHolder {
		NDImageView user_head;
		TextView sendName, recvTime, recvTv, sendTime, sendTv;
		RelativeLayout recvRl, sendRl;
		NDImageView self_head;
	}

	/**
	 * EventBus calls methods named onEventMainThread on the main thread, so the adapter can be
	 * notified directly here.
	 */
	public void onEventMainThread(ReceivePublicMessageEvent event) {
		Log.e("", "onEventMainThread ReceivePublicMessageEvent");
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
