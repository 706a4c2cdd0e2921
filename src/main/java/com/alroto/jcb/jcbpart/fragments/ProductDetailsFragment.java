/*
 * Shows one product's details from a JSON string set through setProductJson: an image pager,
 * related parts, name, numbers, prices, description, features, applicable machines, and a rating
 * summary with top reviews. onCreateView inflates the layout, and loadProduct parses the JSON with
 * ResponseParser, fills each section in turn and then notifies the detail callback. Sections
 * without data are hidden rather than left empty. The image pager advances on its own through a
 * Handler-posted runnable. onResume starts it and onPause removes it, but only once setupBanner
 * has created the handler. The add-to-cart button hands the parsed part to MainActivity.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.ProductImagePagerAdapter;
import com.alroto.jcb.jcbpart.adapter.RelatedProductsListAdapter;
import com.alroto.jcb.jcbpart.adapter.TopCustomerRatingAdapter;
import com.alroto.jcb.jcbpart.database.ProductDao;
import com.alroto.jcb.jcbpart.listeners.ActionCallback;
import com.alroto.jcb.jcbpart.modal.Category;
import com.alroto.jcb.jcbpart.modal.Quote;
import com.alroto.jcb.jcbpart.util.ReadMoreHelper;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Detail screen for one product. setProductJson must be called before the view is created, or
 * nothing is bound.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener
{

    private static String TAG = ProductDetailsFragment.class.getSimpleName();
    /**
     * Held statically, so the product JSON, the callback and the parsed product outlive a single
     * view.
     */
    private static ProductDetailsFragment instance = null;
    private RecyclerView relatedProductsView;
    private ProductImagePagerAdapter bannerAdapter;
    private ViewPager bannerViewPager;
    private CirclePageIndicator pagerIndicator;
    private RelatedProductsListAdapter relatedProductsAdapter;
    /**
     * Notified by loadProduct only after a product binds; set through setDetailCallback.
     */
    private ActionCallback detailCallback;
    /**
     * Replaced by setupBanner with one entry per image URL.
     */
    List<Category> banners = Collections.emptyList();
    /**
     * Created only in setupBanner; it stays null when no product was bound, which onResume and
     * onPause check before touching the auto-scroll.
     */
    private Handler handler;
    View rootView = null;
    private String productJson;
    /**
     * Parsed from productJson; read later by onClick and by each setup method.
     */
    Quote product = null;

    public void setProductJson(String productJson) {
        this.productJson = productJson;
    }

    /**
     * Single shared instance, so productJson and the detail callback persist between showings.
     */
    public static ProductDetailsFragment getInstance()
    {
        if (instance == null)
        {
            instance = new ProductDetailsFragment();
        }
        return instance;
    }

    /**
     * Checked on each auto-scroll tick; while true the page stays put, but the runnable keeps
     * re-posting.
     */
    private boolean paused = false;
    // Advances the banner pager every 3 seconds, wrapping to the first page
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!paused) {
                // Example: on page 2 of an adapter reporting 3 pages, 3 >= 3, so the pager returns
                // to page 0.
                int currentIndex = bannerViewPager.getCurrentItem() + 1;
                if (currentIndex >= bannerViewPager.getAdapter().getCount()) {
                    currentIndex = 0;
                }
                bannerViewPager.setCurrentItem(currentIndex, true);
            }
            // Re-posts itself whether or not it moved, so the loop runs until stopAutoScroll
            // removes it.
            handler.postDelayed(autoScrollRunnable, 3000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Kept in a field because loadProduct and the setup methods look up their views from it.
        rootView = inflater.inflate(R.layout.fragment_product_details, container, false);
        loadProduct();
        return rootView;
    }

    /**
     * Each setup step below assumes a part with an image name. The other sections check their own
     * data and hide themselves when it is missing.
     */
    public void loadProduct()
    {
        // A null or empty productJson leaves the layout unbound, and handler stays null.
        if (!TextUtils.isEmpty(productJson))
        {
            product = ResponseParser.parseProductDetails(productJson);
            // Taken together, the checks require the product, its part and the part's image name
            // to be non-null. If any is null, nothing is bound, the callback is not called and the
            // add-to-cart button gets no listener.
            if (product != null && (product == null || product.getPart() != null)
                    && (product == null || product.getPart() == null || product.getPart().getImageName() != null))
            {
                setupBanner();
                setupRelatedProducts();
                bindProductInfo();
                setupRatings();
                // The callback fires only after every section has been bound.
                if (detailCallback != null)
                {
                    detailCallback.onAction();
                }
                RelativeLayout lytAddToCart = (RelativeLayout) rootView.findViewById(R.id.lytAddToCart);
                lytAddToCart.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Reachable only after loadProduct bound a product, because the listener is attached
            // there; the host activity must be MainActivity.
            case R.id.lytAddToCart:
                ((MainActivity) getActivity()).addToCart(product.getPart());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // handler is null until a product with an image binds, so resuming an unbound screen
        // starts nothing. Each resume posts the first tick 3 seconds later, and onPause removes
        // it, so ticks do not pile up across pause and resume.
        if (handler != null) {
            startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            stopAutoScroll();
        }
    }

    private void bindProductInfo()
    {
        // Stores the part through ProductDao before any view is filled.
        ProductDao.addProduct(getActivity(), product.getPart());
        TextView textProductName = (TextView) rootView.findViewById(R.id.textProductName);
        TextView textPartNo = (TextView) rootView.findViewById(R.id.textPartNo);
        TextView textPartDescription = (TextView) rootView.findViewById(R.id.textPartDescription);
        TextView textGroup = (TextView) rootView.findViewById(R.id.textGroup);
        TextView textMachineType = (TextView) rootView.findViewById(R.id.textMachineType);
        TextView textOldPrice = (TextView) rootView.findViewById(R.id.textOldPrice);
        textProductName.setText(product.getPart().getPartName());
        textPartNo.setText(product.getPart().getPartNo());
        textPartDescription.setText(product.getPart().getPartDesc());
        textMachineType.setText(product.getPart().getMachineType());
        textGroup.setText(product.getPart().getPartGroup());
        // The old price is always filled in; the comparison below decides whether it is shown.
        textOldPrice.setText(getResources().getString(R.string.Rs) + " " + product.getPart().getOldMrp());
        // Both prices must parse as floats. Equal values such as "1200" and "1200.00" hide the old
        // price; any difference, higher or lower, shows it.
        if (Float.parseFloat(product.getPart().getOldMrp()) == Float.parseFloat(product.getPart().getOfferPrice()))
        {
            textOldPrice.setVisibility(View.GONE);
        } else
        {
            textOldPrice.setVisibility(View.VISIBLE);
        }
        TextView textOfferPrice = (TextView) rootView.findViewById(R.id.textOfferPrice);
        textOfferPrice.setText(getResources().getString(R.string.Rs) + " " + product.getPart().getOfferPrice());

        TextView tv_description = (TextView) rootView.findViewById(R.id.tv_description);

        // Each text section is filled only when its data is non-null; otherwise the layout text
        // stays. ReadMoreHelper then limits the text to 3 lines with a view-more label.
        if (product.getPart().getDescription() != null) {
            tv_description.setText(product.getPart().getDescription());
            ReadMoreHelper.setReadMore(tv_description, 3, getString(R.string.view_more), true);
        }

        TextView tv_features_details = (TextView) rootView.findViewById(R.id.tv_features_details);
        if (product.getPart().getFeatures() != null) {
            StringBuilder sb = new StringBuilder();
            // Features are joined one per line, each led by the bullet string, so two features
            // give two bulleted lines, each ending in a newline.
            for (String image : product.getPart().getFeatures()){
                sb.append(getString(R.string.bullet_font)).append(" ").append(image).append("\n");
            }
            tv_features_details.setText(sb.toString());
            ReadMoreHelper.setReadMore(tv_features_details, 3, getString(R.string.view_more), true);
        }

        TextView tv_appicable_for_models = (TextView) rootView.findViewById(R.id.tv_applicable_for_models);
        if (product.getPart().getMachines() != null) {
            StringBuilder sb = new StringBuilder();
            // Machines are joined with "<br>" separators rather than newlines.
            for (String tag : product.getPart().getMachines()) {
                sb.append(getString(R.string.bullet_font)).append(" ").append(tag).append("<br>");
            }
            tv_appicable_for_models.setText(sb.toString());
            ReadMoreHelper.setReadMore(tv_appicable_for_models, 3, getString(R.string.view_more), true);
        }
    }

    private void setupRelatedProducts()
    {
        // Null or empty related parts hide the whole related-products container.
        if (product.getParts() != null && !product.getParts().isEmpty())
        {
            relatedProductsView = (RecyclerView) rootView.findViewById(R.id.rv_RelatedProducts);
            // A horizontal list, with dividers that follow the layout manager's orientation.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            relatedProductsView.setLayoutManager(layoutManager);
            relatedProductsAdapter = new RelatedProductsListAdapter(getActivity(), product.getParts());
            relatedProductsView.setAdapter(relatedProductsAdapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(relatedProductsView.getContext(),
                    layoutManager.getOrientation());
            relatedProductsView.addItemDecoration(dividerItemDecoration);
        } else
        {
            LinearLayout ll_related_products_container = (LinearLayout) rootView.findViewById(R.id.ll_related_products_container);
            ll_related_products_container.setVisibility(View.GONE);
        }
    }

    private void setupRatings()
    {
        // With no summary, the customer review container is hidden and setupCustomerReviews is not
        // called.
        if (product.getSummary() == null)
        {
            LinearLayout ll_customer_review_container = (LinearLayout) rootView.findViewById(R.id.ll_customer_review_container);
            ll_customer_review_container.setVisibility(View.GONE);
        } else
        {
            RatingBar popRatingBar = (RatingBar) rootView.findViewById(R.id.pop_ratingbar);
            popRatingBar.invalidate();
            LayerDrawable popStars = (LayerDrawable) popRatingBar.getProgressDrawable();
            // Layer 2 of a RatingBar's progress LayerDrawable is the filled-stars layer, so only
            // the filled stars are tinted yellow.
            popStars.getDrawable(2).setColorFilter(getResources().getColor(R.color.jcb_yellow), PorterDuff.Mode.SRC_ATOP);
            TextView textRating = (TextView) rootView.findViewById(R.id.textRating);
            // With a zero count, the average is ignored and the bar shows 0 stars. With a count of
            // 12 and an average of 4.5, the bar shows 4.5 stars and the text reads "12 Ratings".
            if (product.getSummary().getRatingCount() > 0)
            {
                popRatingBar.setRating(product.getSummary().getAverageRating());
                textRating.setText(product.getSummary().getRatingCount() + " Ratings");
            } else
            {
                popRatingBar.setRating(0);
                textRating.setText("No rating given yet");
            }

            // The second bar, in the reviews area, gets the same tint and the same count rule as
            // the one above.
            RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.customer_ratingbar);
            ratingBar.invalidate();
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.jcb_yellow), PorterDuff.Mode.SRC_ATOP);
            TextView textCustomerRating = (TextView) rootView.findViewById(R.id.textCustomerRating);
            // Set from the average even when the count is zero, unlike the two bars.
            textCustomerRating.setText(product.getSummary().getAverageRating() + " out of 5 stars");

            TextView textRate = (TextView) rootView.findViewById(R.id.textCustomerReviews);
            if (product.getSummary().getRatingCount() > 0)
            {
                ratingBar.setRating(product.getSummary().getAverageRating());
                textRate.setText(product.getSummary().getRatingCount() + " Ratings");
            } else
            {
                ratingBar.setRating(0);
                textRate.setText("No rating given yet");
            }

            setupCustomerReviews();
        }
    }

    private void setupCustomerReviews()
    {
        // Null or empty reviews hide the top review container.
        if (product.getSummary().getReviews() != null && !product.getSummary().getReviews().isEmpty())
        {
            RecyclerView rv_customer_reviews = (RecyclerView) rootView.findViewById(R.id.rv_customer_reviews);
            rv_customer_reviews.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_customer_reviews.setAdapter(new TopCustomerRatingAdapter(getActivity(), product.getSummary().getReviews()));
        } else
        {
            LinearLayout ll_top_review_container = (LinearLayout) rootView.findViewById(R.id.ll_top_review_container);
            ll_top_review_container.setVisibility(View.GONE);
        }
    }

    private void setupBanner()
    {
        // Only the part's image name becomes a banner, so the banner list always has exactly one
        // entry.
        String[] bannerUrls = {product.getPart().getImageName()};
        banners = new ArrayList<>();
        for (String bannerUrl : bannerUrls)
        {
            Category banner = new Category();
            banner.setName(bannerUrl);
            banner.setLabel("0");
            banners.add(banner);
        }

        // A no-argument Handler binds to the looper of the thread running onCreateView, so the
        // auto-scroll ticks run there.
        handler = new Handler();

        bannerViewPager = (ViewPager) rootView.findViewById(R.id.bannerViewPager);
        pagerIndicator = (CirclePageIndicator) rootView.findViewById(R.id.pager_indicator);

        bannerAdapter = new ProductImagePagerAdapter(getActivity(), banners);
        bannerViewPager.setAdapter(bannerAdapter);
        bannerViewPager.setCurrentItem(0);
        pagerIndicator.setViewPager(bannerViewPager);
    }

    private void startAutoScroll() {
        // The first tick comes 3 seconds after resume; later ticks are re-posted by the runnable
        // itself.
        handler.postDelayed(autoScrollRunnable,3000);
    }

    private void stopAutoScroll() {
        // Removes every pending tick of this runnable, which ends the loop until the next resume.
        handler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Because it is set on the shared instance, the callback stays in place for every later
     * product shown.
     */
    public void setDetailCallback(ActionCallback detailCallback)
    {
        this.detailCallback = detailCallback;
    }
}
