package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.alroto.jcb.jcbpart.modal.Equipment;

import java.util.Collections;
import java.util.List;

public class AddressAdapter extends DealerListAdapter{

	List<Equipment> addresses = Collections.emptyList();

	Context context;

	public AddressAdapter(Context context, List<Equipment> list) {
		super(context, list);

		this.context = context;
		this.addresses = list;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder cell, int position) {
		bindDealerRow((DealerViewHolder) cell, position);
	}

	@Override
	public void bindDealerRow(DealerViewHolder holder, int position) {
		super.bindDealerRow(holder, position);

		holder.dealerName.setText(addresses.get(position).getDescription());
		holder.dealerAddress.setText(formatAddress(addresses.get(position)));
	}

	/**
	 * Joins non-empty fields with ", ". For example, title "Plot 4", currency "411001" and phone
	 * "98" give "Plot 4, PIN: 411001, Ph: 98". With an empty title, the text starts with ", ".
	 */
	private String formatAddress(Equipment address) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(address.getTitle())) {
			sb.append(address.getTitle());
		}
		if (!TextUtils.isEmpty(address.getCurrency())) {
			sb.append(", ");
			sb.append("PIN: ");
			sb.append(address.getCurrency());
		}
		if (!TextUtils.isEmpty(address.getThumbnailUrl())) {
			sb.append(", ");
			sb.append("Email: ");
			sb.append(address.getThumbnailUrl());
		}
		if (!TextUtils.isEmpty(address.getPhone())) {
			sb.append(", ");
			sb.append("Ph: ");
			sb.append(address.getPhone());
		}
		return sb.toString();
	}

	public Equipment getAddressAt(int index) {
		return addresses.get(index);
	}

	public void clear() {
		// Empties the constructor's list in place, so an unmodifiable list throws here.
		addresses.removeAll(addresses);
		notifyDataSetChanged();
	}
}
