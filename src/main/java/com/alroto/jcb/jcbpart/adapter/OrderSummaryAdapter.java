/*
 * Shows one summary row per Dealer entry of an order: the part name with a coloured stock
 * indicator, the description, the quantity, the subtotal and an optional savings line. The row
 * layout is inflated in createSummaryViewHolder, which also captures the Context that
 * bindSummaryRow later needs for string lookups. RecyclerView creates a holder before it binds
 * one, so the context is set before any bind runs.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.modal.Dealer;
import com.alroto.jcb.jcbpart.util.AppUtils;

import java.util.Collections;
import java.util.List;

/**
 * This class shows the summary information of each part of an order.
 */
public class OrderSummaryAdapter extends RecyclerView.Adapter<OrderSummaryAdapter.SummaryViewHolder> {
    /**
     * The empty default is replaced by the constructor's list, which is used directly without
     * copying.
     */
    List<Dealer> summaries = Collections.emptyList();
    private Context context;

    /**
     * The context argument is not stored here; the field is filled from the parent view when
     * holders are created.
     */
    public OrderSummaryAdapter(Context context, List<Dealer> summaries) {
        this.summaries = summaries;
    }


    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSummaryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        bindSummaryRow(holder, position);

    }

    @Override
    public int getItemCount() {
        return summaries.size();
    }

    public SummaryViewHolder createSummaryViewHolder(ViewGroup parent, int viewType) {
        // The savings text in bindSummaryRow reads a string resource through this field, so it
        // must be set here before any row is bound.
        this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.order_summary_row, parent, false);
        return new SummaryViewHolder(view);
    }

    /**
     * The part description is shown in the part number view, and the discount value as the saved
     * amount.
     */
    public void bindSummaryRow(final SummaryViewHolder holder, int pos) {
        Dealer dl = summaries.get(pos);
        holder.partName.setText(dl.getPartName());
        // The indicator colour decides the drawable and whether the inventory message shows
        if ("Red".equalsIgnoreCase(dl.getInventoryStatus())) {
            holder.partName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.shape_round_indicator_red, 0);
            holder.inventoryMessage.setVisibility(View.VISIBLE);
        } else if ("Green".equalsIgnoreCase(dl.getInventoryStatus())) {
            holder.partName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.shape_round_indicator_green, 0);
            holder.inventoryMessage.setVisibility(View.GONE);
        } else if ("Yellow".equalsIgnoreCase(dl.getInventoryStatus())) {
            holder.partName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.shape_round_indicator_yellow, 0);
            holder.inventoryMessage.setVisibility(View.GONE);
        } else {
            // A null or unknown status lands here, since equalsIgnoreCase on the constant returns
            // false for null. Holders are recycled, so the drawable and the message are reset.
            holder.partName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            holder.inventoryMessage.setVisibility(View.GONE);
        }
        holder.partNumber.setText(dl.getPartDesc());
        // A quantity of 3 is shown as "Qty 3".
        holder.quantity.setText("Qty " + dl.getQuantity());
        holder.subtotal.setText(AppUtils.formatPrice(dl.getSubTotal()));
        // Only a positive discount shows the line: a value of 40 fills the you_save resource with
        // formatPrice(40), while 0 or a negative value hides it.
        if (dl.getDiscountValue() > 0) {
            holder.discountMessage.setVisibility(View.VISIBLE);
            holder.discountMessage.setText(String.format(context.getString(R.string.you_save), AppUtils.formatPrice(dl.getDiscountValue())));
        } else {
            holder.discountMessage.setVisibility(View.GONE);
            // The text is also cleared so a recycled holder cannot show an earlier row's savings
            // if it is made visible again.
            holder.discountMessage.setText("");
        }
    }

    class SummaryViewHolder extends RecyclerView.ViewHolder {
        TextView subtotal;
        TextView partName, partNumber;
        TextView quantity;
        TextView inventoryMessage, discountMessage;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            subtotal = (TextView) itemView.findViewById(R.id.tv_subtotal);
            partNumber = (TextView) itemView.findViewById(R.id.tv_part_number);
            partName = (TextView) itemView.findViewById(R.id.tv_part_name);
            quantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            inventoryMessage = (TextView) itemView.findViewById(R.id.tv_inventory_message);
            discountMessage = (TextView) itemView.findViewById(R.id.tv_partwise_discount_message);
        }
    }
}
