/*
 * Lists Stock items by label in state_city_row rows and filters them as the user types. On the
 * first filtering pass the full list is copied into allRegions, and every later pass filters that
 * copy. A label matches when it, or any of its space-separated words, starts with the typed text,
 * ignoring case. publishResults replaces regions with the result, so getView, getCount and getItem
 * all read the filtered list, and an empty constraint brings back the full copy.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.modal.Stock;

import java.util.ArrayList;
import java.util.List;

public class RegionAdapter extends ArrayAdapter implements Filterable {

	/**
	 * The list currently shown; it starts as the constructor's list and is replaced by each filter
	 * result.
	 */
	List<Stock> regions;

	private final Context context;
	private RegionFilter filter;
	/**
	 * Taken once, on the first filtering pass, and never reset, so later passes always filter the
	 * full original list.
	 */
	private ArrayList<Stock> allRegions;

	String filterText = "";

	@Override
	public Object getItem(int position) {
		// Returns the Stock from the current, possibly filtered, list.
		return getRegionAt(position);
	}

	public RegionAdapter(Context context, List<Stock> list) {
		super(context, R.layout.state_city_row, R.id.tv_txt, list);
		this.context = context;
		this.regions = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View rowView = inflater.inflate(R.layout.state_city_row, parent, false);

		TextView txtRegion = (TextView) rowView.findViewById(R.id.tv_txt);

		// The label comes from the current, possibly filtered, list at this position.
		String region = this.regions.get(position).getLabel();
		txtRegion.setText(region);
		return rowView;
	}

	@Override
	public int getCount() {
		return regions == null ? 0 : regions.size();
	}

	public Stock getRegionAt(int index) {
		return regions.get(index);
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new RegionFilter();
		}
		return filter;
	}

	private class RegionFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			if (allRegions == null) {
				// Locks on the filter object.
				synchronized (this) {
					allRegions = new ArrayList<Stock>(regions);
				}
			}

			if (constraint == null || constraint.length() == 0) {
				ArrayList<Stock> list = null;
				synchronized (this) {
					list = new ArrayList<Stock>(allRegions);
				}
				filterResults.values = list;
				filterResults.count = list.size();

			} else {

				// Example: typing "MU" gives "mu"; the label "Navi Mumbai" fails the whole-label
				// test, but its word "mumbai" matches, so it is added once.
				String filterString = constraint.toString().toLowerCase();

				ArrayList<Stock> list = null;
				synchronized (this) {
					list = new ArrayList<Stock>(allRegions);
				}
				ArrayList<Stock> resultList = new ArrayList<Stock>();

				int count = list.size();
				for (int i = 0; i < count; ++i) {
					Stock stockItem = list.get(i);

					String text = stockItem.getLabel().toLowerCase();
					if (text.startsWith(filterString.toLowerCase())) {
						resultList.add(stockItem);
					} else {
						String[] words = text.split(" ");
						for (String word : words) {
							if (word.startsWith(filterString)) {
								resultList.add(stockItem);
								// The break stops a label with several matching words from being
								// added twice.
								break;
							}
						}
					}
				}
				filterResults.values = resultList;
				filterResults.count = resultList.size();
			}
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Filter delivers results on the UI thread, and from here on every adapter method
			// reads the result list.
			regions = (ArrayList<Stock>) results.values;

			// An empty result invalidates the data set instead of reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
