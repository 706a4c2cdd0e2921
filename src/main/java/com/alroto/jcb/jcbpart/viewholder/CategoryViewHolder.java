/*
 * Looks up the container, icon and name views of one category row once, so a RecyclerView adapter
 * can rebind them without calling findViewById again.
 */
package com.alroto.jcb.jcbpart.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcb.genuineparts.R;

/**
 * Holds the views of a category list item.
 */
public class CategoryViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout container;
    public ImageView icon;
    public TextView name;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        icon = (ImageView) itemView.findViewById(R.id.iv_category_icon);
        name = (TextView) itemView.findViewById(R.id.tv_category_name);
        // Selecting the name lets a marquee ellipsize, if the layout sets one, scroll long names;
        // a TextView marquee only runs while the view is selected or focused.
        name.setSelected(true);
    }
}
