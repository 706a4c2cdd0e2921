/*
 * Checks the product details screen using the shared catalogue test harness. A before-hook opens
 * the first card of the banner's product list and waits for layout, and each test then reads the
 * shown fragment's views by id. Two helpers support this: one finds a view inside the shown
 * fragment, and one fires the read-more span of a text view, waiting for layout around the click
 * so that assertions see settled text. The tests cover the part's fields and prices, the visit
 * stored in the local database, the image pager, related parts, adding to the cart and the rating
 * summary.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.database.ProductDao;
import com.jcb.genuineparts.R;

import org.junit.Before;
import org.junit.Test;

/** The product details screen (C18-C22), opened from a product list's card. */
public class ProductDetailsTest extends CatalogueTest {

    /** Opens the first part of Home's banner list: the engine oil filter, two reviews, two related parts. */
    @Before
    public void openDetails() {
        // A child id of 0 taps the card itself and opens the details; the list tests pass a view
        // id such as the checkbox to tap that view instead.
        tapRow(openProducts(), 0, 0);
        // Until layout has run, the fragment's text, list rows and view heights are not settled,
        // so every test starts from a measured screen.
        waitUntil(() -> !shown().getView().isLayoutRequested());
    }

    /**
     * Searches only the view tree of the fragment currently shown, not the whole activity window.
     */
    private View find(int id) {
        return shown().getView().findViewById(id);
    }

    @Test
    public void theDetailsShowThePartAndItIsRememberedAsViewed() {
        assertEquals("Engine oil filter", text(R.id.textProductName));
        assertEquals("3201001", text(R.id.textPartNo));
        assertEquals("Spin-on oil filter element", text(R.id.textPartDescription));
        assertEquals("Backhoe loader", text(R.id.textMachineType));
        assertEquals("Filters", text(R.id.textGroup));
        assertEquals("Rs. 650.00", text(R.id.textOldPrice));
        assertEquals("Rs. 585.00", text(R.id.textOfferPrice));
        // The first product the database returns is the part just opened, which shows that opening
        // the details stored the visit.
        assertEquals("Engine oil filter", ProductDao.getProducts(main, 1).get(0).getPartName());
    }

    /** Taps the text's read-more toggle and returns the text it then shows. */
    private String toggle(int id) {
        // The same text view object is read again after the click, so its text shows the toggled
        // form.
        TextView text = (TextView) find(id);
        // Waits for layout first so that the text is in its shortened form, with its clickable
        // span, before the span is looked up.
        waitUntil(() -> !shown().getView().isLayoutRequested());
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // Clicking the span replaces the text and requests a new layout; waiting for that layout
        // lets getText return the toggled string.
        waitUntil(() -> !text.isLayoutRequested());
        return text.getText().toString();
    }

    @Test
    public void longTextsToggleBetweenViewMoreAndViewLess() {
        // Before any tap, the long models text is cut short and ends with the localized view-more
        // label.
        assertTrue(text(R.id.tv_applicable_for_models).endsWith(main.getString(R.string.view_more)));
        String models = toggle(R.id.tv_applicable_for_models);
        // Passing the text as the assertion message shows the whole expanded string if the check
        // fails.
        assertTrue(models, models.endsWith("VIEW LESS"));
        assertTrue(models.contains("BL-4"));
    }

    @Test
    public void theImagePagerHasThePartsImageAndAnIndicator() {
        ViewPager pager = (ViewPager) find(R.id.bannerViewPager);
        // The pager holds one page because this part has a single image.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0).findViewById(R.id.img_pager_item).isShown());
        // A positive height shows the indicator was laid out and takes up space below the pager.
        assertTrue(find(R.id.pager_indicator).getHeight() > 0);
    }

    @Test
    public void aRelatedPartShowsItsPricesAndReloadsTheDetails() {
        RecyclerView related = list(R.id.rv_RelatedProducts);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out; row 0 is
        // bound by the time the before-hook's wait ends.
        View card = related.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Rs. 399.00", ((TextView) card.findViewById(R.id.textOfferPrice)).getText().toString());
        assertEquals("Rs. 420.00", ((TextView) card.findViewById(R.id.textOldPrice)).getText().toString());
        // Tapping a related card reloads the details for that part, so the checks that follow read
        // the fuel filter, not the oil filter.
        tapRow(related, 0, 0);
        assertTrue(shown() instanceof ProductDetailsFragment);
        assertEquals("Fuel filter", text(R.id.textProductName));
        // The fuel filter comes with no reviews, so the whole review block is hidden.
        assertEquals(View.GONE, find(R.id.ll_customer_review_container).getVisibility());
        assertTrue(toggle(R.id.tv_description).startsWith("Separates water and dirt"));
    }

    @Test
    public void addToCartPutsThePartInTheCart() {
        // The part on screen goes to the cart directly, with no ticking step.
        open(R.id.lytAddToCart);
        assertEquals("Engine oil filter", main.getCartItems().iterator().next().getPartName());
        assertEquals(1, main.getCartItems().iterator().next().getQuantity());
    }

    @Test
    public void ratingsAndTopReviewsAreShown() {
        // The 0.01 delta allows for float rounding in the rating bar's value.
        assertEquals(4.5f, ((RatingBar) find(R.id.pop_ratingbar)).getRating(), 0.01);
        assertEquals("2 Ratings", text(R.id.textRating));
        assertEquals("4.5 out of 5 stars", text(R.id.textCustomerRating));
        // Position 1 is the second of the part's two reviews.
        View review = list(R.id.rv_customer_reviews).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("By Anita", ((TextView) review.findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals("Good filter, a little costly", ((TextView) review.findViewById(R.id.tv_customer_text)).getText().toString());
    }
}
