/*
 * Shows Equipment records in the dealer-row layout of DealerListAdapter. Each bound row first gets
 * the superclass binding; then its name and address views are overwritten with the record's name
 * and one line joining address, PIN code, email and mobile number.
 */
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
		// Keeps its own reference to the same list object given to the superclass constructor, so
		// getAddressAt and clear work on that object.
		this.addresses = list;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder cell, int position) {
		// Every cell is cast to DealerViewHolder, so the cast fails for any other holder type.
		bindDealerRow((DealerViewHolder) cell, position);
	}

	@Override
	public void bindDealerRow(DealerViewHolder holder, int position) {
		// The superclass binding runs first so the two setText calls below replace whatever it
		// wrote into the name and address views.
		super.bindDealerRow(holder, position);

		holder.dealerName.setText(addresses.get(position).getName());
		holder.dealerAddress.setText(formatAddress(addresses.get(position)));
	}

	/**
	 * Joins non-empty fields with ", ". For example, address "Plot 4", PIN code "411001" and mobile
	 * "98" give "Plot 4, PIN: 411001, Ph: 98". With an empty address, the text starts with ", ".
	 */
	private String formatAddress(Equipment address) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(address.getAddress())) {
			sb.append(address.getAddress());
		}
		if (!TextUtils.isEmpty(address.getPincode())) {
			sb.append(", ");
			sb.append("PIN: ");
			sb.append(address.getPincode());
		}
		// Email, when present, goes between the PIN code and the phone number.
		if (!TextUtils.isEmpty(address.getEmail())) {
			sb.append(", ");
			sb.append("Email: ");
			sb.append(address.getEmail());
		}
		if (!TextUtils.isEmpty(address.getMobileNo())) {
			sb.append(", ");
			sb.append("Ph: ");
			sb.append(address.getMobileNo());
		}
		return sb.toString();
	}

	public Equipment getAddressAt(int index) {
		return addresses.get(index);
	}

	public void clear() {
		// Removing the list from itself empties the shared list object in place rather than
		// replacing the reference.
		addresses.removeAll(addresses);
		notifyDataSetChanged();
	}
}
