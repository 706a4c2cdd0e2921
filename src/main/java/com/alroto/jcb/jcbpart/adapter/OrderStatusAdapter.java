/*
 * Lists an order's status history, one row per OrderHistory entry. Each row shows the entry's
 * status text and date, and the rows have no click handling.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcb.genuineparts.R;

import java.util.List;

public class OrderStatusAdapter extends RecyclerView.Adapter<OrderStatusAdapter.StatusViewHolder> {

    com.alroto.jcb.jcbpart.widget.LoadingDialog progressDialog = null;

    private Context context;
    private List<com.alroto.jcb.jcbpart.modal.OrderHistory> statuses;

    public OrderStatusAdapter(Context context, List<com.alroto.jcb.jcbpart.modal.OrderHistory> statuses) {
        this.statuses = statuses;
        this.context = context;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStatusViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        bindStatusRow(holder, position);

    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor is used directly; a null list would throw here.
        return statuses.size();
    }

    public class StatusViewHolder extends RecyclerView.ViewHolder {
        private TextView statusText, statusDate;

        public StatusViewHolder(View itemView) {
            super(itemView);
            statusText = (TextView) itemView.findViewById(R.id.textStatus);
            statusDate = (TextView) itemView.findViewById(R.id.textStatusDt);
        }
    }


    public StatusViewHolder createStatusViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching to the parent, because RecyclerView adds the row view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_order_status_single_item, parent, false);
        return new StatusViewHolder(view);
    }

    public void bindStatusRow(final StatusViewHolder holder, final int pos) {
        com.alroto.jcb.jcbpart.modal.OrderHistory entry = statuses.get(pos);
        // Both texts are set on every bind, so recycled holders never keep an earlier entry's
        // values.
        holder.statusText.setText(entry.getStatus());
        holder.statusDate.setText(entry.getDate());

    }


}
