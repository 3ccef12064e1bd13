/*
 * Fragment that only inflates the new_evaluation layout; passing false leaves attaching the view
 * to the fragment manager.
 */
package com.zalbezo.needs.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvodex.app.R;

public class NewEvaluation extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_evaluation, container, false);
	}
}
