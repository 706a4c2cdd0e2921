/*
 * Looks up the container, icon and name views of one shop-by-category row once, so a RecyclerView
 * adapter can rebind them without repeated lookups.
 */
package com.alroto.jcb.jcbpart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcb.genuineparts.R;

/**
 * Holds the views of a shop-by-category list item.
 */
public class ShopByCategoryViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout container;
    public ImageView icon;
    public TextView name;

    public ShopByCategoryViewHolder(View itemView) {
        super(itemView);
        // The casts must match the view types declared in the item layout; a different type there
        // throws ClassCastException when the holder is created.
        container = (LinearLayout) itemView.findViewById(R.id.ll_shop_by_category);
        icon = (ImageView) itemView.findViewById(R.id.iv_shop_by_category_icon);
        name = (TextView) itemView.findViewById(R.id.tv_shop_by_category_name);
    }
}
