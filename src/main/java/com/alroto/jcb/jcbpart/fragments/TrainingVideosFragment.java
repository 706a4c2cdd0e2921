/*
 * Inflates the training videos layout and keeps references to the root view and its RecyclerView;
 * this class attaches no adapter or layout manager to the list.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.adapter.TestimonialAdapter;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

public class TrainingVideosFragment extends Fragment {

	View rootView = null;
	LoadingDialog progressDialog = null;
	TestimonialAdapter adapter = null;
	RecyclerView recyclerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_training_videos, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rcvTrainingVideos);
		return rootView;
	}
}
