/*
 * Feeds a ViewPager with one page per Category. Each page inflates an image layout, loads the
 * category's image URL into it with Glide and adds the page to the container. The same view is
 * returned as the page key, and isViewFromObject and destroyItem cast that key to LinearLayout, so
 * the page layout's root must be a LinearLayout.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.modal.Category;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.Collections;
import java.util.List;

public class ProductImagePagerAdapter extends PagerAdapter {
    private Context context;
    LayoutInflater inflater = null;
    LoadingDialog progressDialog = null;
    List<Category> images = Collections.EMPTY_LIST;

    public ProductImagePagerAdapter(Context context, List<Category> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
        progressDialog = new LoadingDialog(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never called for it.
        return images != null ? images.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated page view itself is the key returned by instantiateItem, so identity
        // comparison is enough.
        return (view == ((LinearLayout) object));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Position must be within the list; it comes from the pager, which asks only for indices
        // below getCount.
        final Category category = images.get(position);
        View itemView = inflater.inflate(R.layout.viewpager_indicator_single_item_product_details, container, false);
        itemView.setTag(category);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Category category= (Category) view.getTag();
            }
        });
        ImageView image = (ImageView) itemView.findViewById(R.id.img_pager_item);
        // Keyed by the view's own resource id, which satisfies the Android rule that setTag keys
        // be application resource ids.
        image.setTag(image.getId(), category);
        Glide.with(context).load(category.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
        // The page has to be added to the container here, because the pager only tracks the
        // returned key and does not attach the view itself.
        container.addView(itemView);
        return itemView;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes exactly the view added in instantiateItem for this position.
        container.removeView((LinearLayout) object);
    }
}
