/*
 * Abstract RecyclerView adapter that shows dealers of any type T as rows with a radio button and
 * keeps at most one row selected. A click on a row or on its radio stores that row's adapter
 * position in selectedPosition and rebinds every row. Each bind then checks the radio only where
 * its position equals that field. The base binding sets only the radio state; the name and address
 * views are exposed on the holder.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jcb.genuineparts.R;

import java.util.List;

public abstract class DealerListAdapter<T> extends RecyclerView.Adapter<DealerListAdapter<T>.DealerViewHolder> {


    private Context context;

    public List<T> dealers;

    /**
     * A value of -1 matches no adapter position, so every radio starts unchecked.
     */
    public int selectedPosition = -1;

    public DealerListAdapter(Context context, List<T> dealers) {
        this.context = context;
        this.dealers = dealers;
    }

    @Override
    public DealerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dealer_item_row, parent, false);
        return new DealerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DealerViewHolder holder, int position) {
        holder.selectRadio.setChecked(position == selectedPosition);

    }

    /**
     * Applies the same radio update as onBindViewHolder, for callers that hold a holder and a
     * position.
     */
    public void bindDealerRow(DealerViewHolder holder, int position) {
        holder.selectRadio.setChecked(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return dealers.size();
    }

    class DealerViewHolder extends RecyclerView.ViewHolder {

        public TextView dealerName, dealerAddress;
        public RadioButton selectRadio;
        public DealerViewHolder(View itemView) {
            super(itemView);
            dealerName = (TextView) itemView.findViewById(R.id.tv_dealer_name);
            dealerAddress = (TextView) itemView.findViewById(R.id.tv_dealer_adress);
            selectRadio = (RadioButton) itemView.findViewById(R.id.radio);
            View.OnClickListener clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has
                    // no current position, which leaves no row selected.
                    selectedPosition = getAdapterPosition();
                    // Rebinding the whole range clears the radio that was checked before, without
                    // tracking the old position.
                    notifyItemRangeChanged(0, dealers.size());
                }
            };

            itemView.setOnClickListener(clickListener);

            selectRadio.setOnClickListener(clickListener);

        }
    }
}
