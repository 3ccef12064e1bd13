/*
 * Keeps two lookups between face image ids and their bracketed phrases, both built once from two
 * parallel arrays in the singleton's constructor. The face grid reads the id list to draw its
 * pages. Message display passes text through emoCharsequence, which finds bracketed runs with a
 * regex and lays an image span over each run the phrase map knows.
 */
package com.cyvara.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.dalvodex.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat faces: each face image has a phrase in square brackets that stands for it in message
 * text, e.g. "[微笑]". emoCharsequence shows the phrases of a text as their images.
 */
public class Emoparser {
	/**
	 * Built once with the application context, so holding it in a static field does not keep an
	 * activity alive.
	 */
	private static Emoparser instance;

	private static final int[] FACE_RES_IDS = { R.drawable.ilive_face_01, R.drawable.ilive_face_02,
			R.drawable.ilive_face_03, R.drawable.ilive_face_04, R.drawable.ilive_face_05,
			R.drawable.ilive_face_06, R.drawable.ilive_face_07, R.drawable.ilive_face_08 };
	private static final String[] FACE_PHRASES = { "[微笑]", "[大笑]", "[鼓掌]", "[赞]", "[疑问]",
			"[惊讶]", "[难过]", "[再见]" };
	/**
	 * Matches a bracket pair with at least one character between and no bracket inside. In
	 * "a[[微笑]" the match is "[微笑]".
	 */
	private static final Pattern PHRASE = Pattern.compile("\\[[^\\[\\]]+\\]");
	/** Face size in text, in dp. */
	private static final int FACE_SIZE_DP = 20;

	private Context mContext;
	private Map<Integer, String> idPhraseMap = new HashMap<Integer, String>();
	private Map<String, Integer> phraseIdMap = new HashMap<String, Integer>();

	private Emoparser(Context context) {
		mContext = context;
		// Entry i of the id array pairs with entry i of the phrase array. The loop runs over the
		// id array, so both arrays must be the same length.
		for (int i = 0; i < FACE_RES_IDS.length; i++) {
			idPhraseMap.put(FACE_RES_IDS[i], FACE_PHRASES[i]);
			phraseIdMap.put(FACE_PHRASES[i], FACE_RES_IDS[i]);
		}
	}

	public static synchronized Emoparser getInstance(Context context) {
		if (instance == null) {
			instance = new Emoparser(context.getApplicationContext());
		}
		return instance;
	}

	/** The face images in the order the face grid shows them. */
	public int[] getResIdList() {
		return FACE_RES_IDS;
	}

	/** Face image id to its phrase. */
	public Map<Integer, String> getIdPhraseMap() {
		return idPhraseMap;
	}

	/** The text with every known phrase shown as its face; unknown phrases stay text. */
	public CharSequence emoCharsequence(String text) {
		if (text == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(text);
		// Computed on every call from the current density: 20 dp at density 3.0 gives 60 pixels.
		int size = (int) (FACE_SIZE_DP * mContext.getResources().getDisplayMetrics().density);
		Matcher matcher = PHRASE.matcher(text);
		while (matcher.find()) {
			Integer resId = phraseIdMap.get(matcher.group());
			if (resId != null) {
				Drawable face = mContext.getResources().getDrawable(resId);
				face.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
