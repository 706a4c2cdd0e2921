/*
 * Feeds a ListView with plain language name strings, one select_language_row per entry. Each row's
 * TextView is cached in a holder stored as the row's tag, so a recycled row is rebound without
 * another findViewById.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jcb.genuineparts.R;

import java.util.List;

/**
 * Adapter for loading the list of language in list view.
 * 
 * 
 */
public class LanguageAdapter extends BaseAdapter {

	private Context context;
	private List<String> languages;

	/**
	 * Scratch field, reassigned on every getView call to the holder of the row being bound.
	 */
	private LanguageViewHolder viewHolder;
	private LayoutInflater inflater;

	public LanguageAdapter(Context c, List<String> languages) {
		this.context = c;
		this.languages = languages;
		this.inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int position) {
		return languages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when no recycled view is passed in; otherwise its holder is read
		// back from the tag set here.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.select_language_row, null);
			viewHolder = new LanguageViewHolder();

			viewHolder.languageName = (TextView) convertView
					.findViewById(R.id.tv_lang);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (LanguageViewHolder) convertView.getTag();
		}

		String language = languages.get(position);

		viewHolder.languageName.setText(language);

		return convertView;
	}

	private class LanguageViewHolder {
		TextView languageName;
	}

}
