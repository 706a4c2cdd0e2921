/*
 * Shows one banner page per Category in a ViewPager, loading each banner image with Glide. Tapping
 * any page posts a product request. On success the raw response goes to AllProductsFragment, which
 * MainActivity shows; on info or failure the loader is hidden and the text is toasted; on session
 * expiry the SessionManager dialog is shown. The page view itself is the key object ViewPager
 * tracks, and the casts in isViewFromObject and destroyItem need the page layout's root to be a
 * LinearLayout.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.fragments.AllProductsFragment;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Category;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ProductPagerAdapter extends PagerAdapter {
	private Context context;

	List<Category> items = Collections.emptyList();

	/**
	 * The inflater and the loading dialog are both built once in the constructor from the given
	 * context, and every page shares them.
	 */
	LayoutInflater inflater = null;
	LoadingDialog loader = null;

	public ProductPagerAdapter(Context context, List<Category> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
		this.loader = new LoadingDialog(this.context);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page as its key, so plain identity tells whether a
		// view belongs to a key.
		return (view == (LinearLayout) object);
	}

	@Override
    public Object instantiateItem(ViewGroup container, int position) {

        Category category = items.get(position);

		View pagerItemContainer = this.inflater.inflate(
				R.layout.viewpager_indicator_single_item, container, false);
		// The page is tagged with its category so the click listener can read it back.
		pagerItemContainer.setTag(category);

		pagerItemContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Category category = (Category) v.getTag();
				// fetchProducts takes no arguments, so every page sends the same request body.
				fetchProducts();
			}
		});

		ImageView bannerImage = (ImageView) pagerItemContainer
				.findViewById(R.id.img_pager_item);

		// Stores the category on the image under a key equal to the image's view id; setTag with a
		// key needs a resource id, and this id qualifies.
		bannerImage.setTag(bannerImage.getId(), category);

        Glide
				.with(context).load(category.getImageUrl())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(bannerImage);

		// The page must be added to the container here, because ViewPager expects instantiateItem
		// to attach it.
		container.addView(pagerItemContainer);
		return pagerItemContainer;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page that instantiateItem returned as the key for this position.
		container.removeView((LinearLayout) object);
	}

	private void fetchProducts() {
		// Shown before the request goes out; the success, info and failure paths each hide it
		// again.
		loader.show();

		try {

			JSONObject jsonObject = new JSONObject();
			// The request body holds only PageIndex, always the string "1".
			jsonObject.put("PageIndex", "1");

			ApiClient.getInstance().sendRequest(HttpMethod.POST,
					"https://api.example/ECom_API_V2/Service1.svc/ShowProduct", jsonObject, new ResponseListener() {

				@Override
				public void onSessionExpired(Object response) {
					showSessionDialog((String) response);
				}

				@Override
				public void onInfo(Object response) {
					handleInfo((String) response);
				}

				@Override

				public void onFailure(Object response) {
					handleFailure((String) response);
				}

				@Override
				public void onSuccess(Object response) {
					handleSuccess((String) response);
				}

				public void handleSuccess(String response) {
					Bundle args = new Bundle();
					args.putString("productJson", response);
					AllProductsFragment fragment = AllProductsFragment
							.newInstance();
					// The raw response string is passed to the fragment before MainActivity shows
					// it.
					fragment.setProductsJson(response);

					MainActivity.showFragment(fragment);
					loader.hide();
				}

				// Info and failure are handled alike: hide the loader and toast the response text.
				public void handleInfo(String response) {
					loader.hide();
					AppUtils.showToast(context, response);
				}

				public void handleFailure(String response) {
					loader.hide();
					AppUtils.showToast(context, response);
				}

				public void showSessionDialog(String response) {
					SessionManager session = SessionManager.getInstance(App
							.getInstance().getActivity());
					// The session dialog is shown only when it is not already showing.
					if (!session.isShowing()) {
						session.show();
					}
				}

			},true);
		} catch (Exception e) {
			// Any exception while building or sending the request is caught here and logged.
			AppLogger.logError(e);
		}
	}
}
