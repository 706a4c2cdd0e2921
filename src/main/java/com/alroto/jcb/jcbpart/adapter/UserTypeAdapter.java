/*
 * Shows ModelYear items by their user-type text in an ArrayAdapter and filters them by prefix. On
 * its first run the filter copies the full list into allUserTypes and matches every later query
 * against that copy. publishResults then replaces displayedUserTypes. getCount, getView and
 * getItem read displayedUserTypes, not the superclass's list, so they follow the most recent
 * filter result.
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
import com.alroto.jcb.jcbpart.modal.ModelYear;

import java.util.ArrayList;
import java.util.List;

public class UserTypeAdapter extends ArrayAdapter implements Filterable{

    private final Context context;
    /**
     * The visible rows: the caller's list at first, then each filter's result.
     */
    List<ModelYear> displayedUserTypes;
    /**
     * Full-list snapshot made on the first filter run. Later queries search all items instead of
     * narrowing the previous match. It is null until filtering starts.
     */
    private ArrayList<ModelYear> allUserTypes;
    private UserTypeFilter filter;
    String filterText="";

    public UserTypeAdapter(Context context, List<ModelYear> values) {
        super(context, R.layout.state_city_row, R.id.tv_txt, values);
        this.context = context;
        this.displayedUserTypes = values;
    }

    @Override
    public Object getItem(int position) {
        // Reads from the filtered list so positions match the rows on screen.
        return getUserTypeAt(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View rowView = inflater.inflate(R.layout.state_city_row, parent, false);

        TextView title = (TextView) rowView.findViewById(R.id.tv_txt);

        // The position indexes displayedUserTypes, so it agrees with getCount.
        ModelYear userType = displayedUserTypes.get(position);

        title.setText(userType.getUserType());

        return rowView;
    }

    @Override
    public int getCount() {

        // A null list counts as empty.
        return displayedUserTypes == null?0:displayedUserTypes.size();
    }

    public ModelYear getUserTypeAt(int pos){
        return displayedUserTypes.get(pos);
    }

    @Override
    public Filter getFilter() {
        // Built once and reused, so every query shares one filter and one snapshot.
        if(filter == null){
            filter = new UserTypeFilter();
        }
        return filter;
    }

    private class UserTypeFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // We implement here the filter logic

            if (allUserTypes == null) {
                synchronized (this) {

                    // NOTE: this is not an "rows = results" statement. that
                    // would just copy
                    // the reference
                    allUserTypes = new ArrayList<ModelYear>(displayedUserTypes);
                }
            }

            // No prefix brings back a new copy of every item.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<ModelYear> list;
                synchronized (this) {

                    list = new ArrayList<ModelYear>(allUserTypes);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Lowercased here so matching ignores case.
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<ModelYear> values;
                synchronized (this) {
                    values = new ArrayList<ModelYear>(allUserTypes);
                }
                final int count = values.size();
                final ArrayList<ModelYear> newValues = new ArrayList<ModelYear>();
                for (int i = 0; i < count; i++) {
                    final ModelYear value = values.get(i);
                    // A user type matches if the whole text starts with the prefix, or failing
                    // that, any word does. For example, "ow" matches "Fleet Owner" through
                    // "owner".
                    String text = value.getUserType().toLowerCase();
                    if (text.startsWith(prefixString.toLowerCase())) {
                        newValues.add(value);
                    } else {
                        // Splitting on a single space leaves empty strings for doubled or leading
                        // spaces. These never match the non-empty prefix.
                        final String[] words = text.split(" ");
                        final int wordCount = words.length;
                        // Start at index 0, in case text starts with
                        // space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();

            }
            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always puts an ArrayList into
            // results.values.
            displayedUserTypes =  (ArrayList<ModelYear>) results.values;


            // Matches trigger a refresh; an empty result tells observers the data set is invalid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }


    }
}
