/*
 * Fills the home grid with Vehicle categories and opens a category's sub-categories when it is
 * tapped. createCategoryHolder takes the context from the parent view and builds the loading
 * dialog, so it must run before any bind or click. Binding sets each cell's name, Glide image and
 * a click listener. A click posts the category code to the sub-category endpoint. On success the
 * raw response goes to SubCategoryFragment, which MainActivity shows. On info or failure the
 * loader is hidden and the text is toasted, and on session expiry the SessionManager dialog is
 * shown.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.viewholder.CategoryViewHolder;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.fragments.SubCategoryFragment;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Vehicle;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Category adapter for list of categories in Home grid.
 */
public class CategoryAdapter extends
		RecyclerView.Adapter {

	/**
	 * Rows to show, replaced by the constructor's list; getItemCount treats null as zero rows.
	 */
	private List<Vehicle> categories = Collections.emptyList();
	/**
	 * Set from the parent view in createCategoryHolder, so it is null until the first holder is
	 * created; Glide and the toasts use it.
	 */
	private Context context = null;

	/**
	 * Rebuilt on every createCategoryHolder call, so clicks show and hide the dialog from the
	 * latest call.
	 */
	LoadingDialog loader = null;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder cell, int position) {
		bindCategoryHolder((CategoryViewHolder) cell, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCategoryHolder(parent, viewType);
	}

	public CategoryAdapter(Context c, List<Vehicle> categories) {
		this.categories = categories;
	}

	public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
		context = parent.getContext();
		loader = new LoadingDialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.category_home_single_item, parent, false);
		return new CategoryViewHolder(view);
	}

	public void bindCategoryHolder(CategoryViewHolder holder, int position) {

		// Set the tag in the container
		holder.container.setTag(categories.get(position));

		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The category comes from the tag set during binding, so a recycled holder opens
				// whatever item it was last bound to.
				final Vehicle category = (Vehicle) v.getTag();

				// Show the sub-categories of the tapped category
				loadSubCategories(category);
			}
		});

		holder.name.setText(categories.get(position).getName());

        // Loads the image asynchronously, caching all versions on disk and showing the placeholder
        // until it arrives.
        Glide
				.with(context)
				.load(categories.get(position).getImageUrl())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.image_place_holder).into(holder.icon);
	}

	@Override
	public int getItemCount() {
		return categories != null ? categories.size() : 0;
	}

	private void loadSubCategories(final Vehicle category) {
		// Shown before the request goes out; the success, info and failure paths each hide it
		// again.
		loader.show();

		try {

			JSONObject jsonObject = new JSONObject();
			// Request body: CID is the tapped category's code, and PageIndex is always the string
			// "1".
			jsonObject.put("CID", category.getCode());
			jsonObject.put("PageIndex", "1");

			// Each listener callback casts its response to String before passing it to the
			// matching helper below.
			ApiClient.getInstance().sendRequest(HttpMethod.POST,
					"https://api.example/ECom_API_V2/Service1.svc/ShowLanguageCategoryWiseSubCategory",
					jsonObject, new ResponseListener() {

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
					// Show the sub-categories
					SubCategoryFragment fragment = SubCategoryFragment.getInstance();

					// The category code and the raw response string are set on the fragment before
					// MainActivity shows it.
					fragment.setCategoryId(category.getCode());
					fragment.setCategoryData(response);

					MainActivity.showFragment(fragment);

					// The loader is hidden only after the fragment has been handed to
					// MainActivity.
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
					// The session dialog is shown only when it is not already showing, so several
					// expiries do not show it twice.
					if (!session.isShowing()) {
						session.show();
					}
				}

			},true);
		} catch (Exception e) {
			// JSONObject.put may throw JSONException; any exception while building or sending the
			// request is caught here and logged.
			AppLogger.logError(e);
		}
	}
}
