/*
 * Tests the order summary screen for the first two deals, the oil filter and the ram seal kit, at
 * the first dealer listed, reached through OrderScreenTest's helpers. The cases cover the button
 * label per payment option, the lines and totals, coupons, saving and checking the GST number, the
 * terms and the minimum order, and the referrer dialog. They also cover the hand-off to
 * PaymentModesActivity with its paid, unpaid, cancelled, refused and empty results. Some cases
 * change the test server's catalogue or read its stored orders by reflection.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.database.CartDao;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.util.PrefsManager.PrefKey;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;
import com.belbevel.android.payment.PaymentModesActivity;
import com.belbevel.android.payment.model.Checkout;
import com.jcb.genuineparts.R;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * O23-O35: the summary of the oil filter and the ram seal kit (2735.00) at Pune Earthmovers (5% off, 80 shipping
 * for home delivery), then the order, the payment hand-off and its results.
 */
public class OrderSummaryFragmentTest extends OrderScreenTest {

    /**
     * Fills the cart with deals 0 and 1 and walks through to the summary with the given payment
     * option.
     */
    private void openSummary(String payment) {
        fillCart(0, 1);
        toDealers();
        toSummary(payment);
    }

    /**
     * Returns the field's error as text, or null when none is set.
     */
    private String errorOf(int id) {
        CharSequence error = ((EditText) main.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private void acceptTerms() {
        ((CheckBox) main.findViewById(R.id.chk_accept_tnc)).setChecked(true);
    }

    @Test
    public void summaryOffersCheckoutOnlineAndPlaceOrderOffline() { // O23, O34
        fillCart(0, 1);
        // A GST number saved beforehand must show prefilled in the summary field.
        PrefsManager.getInstance().putString(PrefKey.GST_NUMBER, "27ABCDE1234F1Z5");
        toDealers();
        toSummary("Online");
        assertEquals(main.getString(R.string.checkout), text(R.id.tv_goto_payment));
        assertEquals("27ABCDE1234F1Z5", text(R.id.et_gst_number));
        assertEquals(View.VISIBLE, main.findViewById(R.id.trDefaultDiscount).getVisibility());
        // The first clickable span of the terms text is clicked below and must start a view of the
        // terms URL.
        TextView terms = main.findViewById(R.id.tvTncText);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(main.getString(R.string.tnc_url), shadowOf(main).getNextStartedActivity().getDataString());
        // The back button returns to the dealer screen, where the offline option is then chosen.
        tap(R.id.rl_order_back);
        assertTrue(screen() instanceof SelectDealerFragment);
        toSummary("Offline");
        assertEquals(main.getString(R.string.place_order), text(R.id.tv_goto_payment));
    }

    @Test
    public void cartDetailsGiveTheLinesAndTheTotals() { // O24
        openSummary("Online");
        assertEquals(2, rows(R.id.rv_order_summary));
        View filter = row(R.id.rv_order_summary, 0);
        assertEquals("Engine oil filter", text(filter, R.id.tv_part_name));
        assertEquals("3201001", text(filter, R.id.tv_part_number));
        assertEquals("Qty 1", text(filter, R.id.tv_quantity));
        assertEquals("585.00", text(filter, R.id.tv_subtotal));
        // Index 2 of the relative compound drawables is the end drawable, which must be set on the
        // part name.
        assertNotNull(((TextView) filter.findViewById(R.id.tv_part_name)).getCompoundDrawablesRelative()[2]);
        assertEquals("2735.00", text(R.id.tv_amount_subtotal));
        // The default discount is 5% of 2735.00 = 136.75. The net payable is 2735.00 − 136.75 +
        // 80.00 shipping = 2678.25.
        assertEquals("136.75", text(R.id.tv_discount));
        assertEquals("80.00", text(R.id.tv_shipping_cost));
        assertEquals("2678.25", text(R.id.tv_net_payable));
        assertEquals("2678.25", text(R.id.tv_order_checkout_amount));
    }

    @Test
    public void couponIsAppliedAndRemovedAndAnUnknownOneRefused() { // O25
        openSummary("Online");
        type(main, R.id.et_coupon_code, "NOPE");
        tap(R.id.tvApplyCoupon);
        // An unknown code gives a toast and leaves the button reading Apply.
        assertEquals("The coupon code NOPE is not valid", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.apply), text(R.id.tvApplyCoupon));
        type(main, R.id.et_coupon_code, "SAVE10");
        tap(R.id.tvApplyCoupon);
        assertEquals(main.getString(R.string.coupon_applied), ShadowToast.getTextOfLatestToast());
        // SAVE10 takes 10% of 2735.00 = 273.50, so 2678.25 − 273.50 = 2404.75. The filter's line
        // saves 58.50, which is 10% of 585.00.
        assertEquals("273.50", text(R.id.tv_coupon_discount));
        assertEquals("2404.75", text(R.id.tv_net_payable));
        assertEquals("Maximum discount 500.00", text(R.id.txtMaxDiscount));
        assertEquals("You save 58.50", text(row(R.id.rv_order_summary, 0), R.id.tv_partwise_discount_message));
        // Once the coupon is applied the code field is locked, and the same button then removes
        // the coupon, restoring 2678.25.
        assertFalse(main.findViewById(R.id.et_coupon_code).isEnabled());
        tap(R.id.tvApplyCoupon);
        assertEquals(main.getString(R.string.apply), text(R.id.tvApplyCoupon));
        assertEquals(View.GONE, main.findViewById(R.id.trCouponDiscount).getVisibility());
        assertEquals("2678.25", text(R.id.tv_net_payable));
    }

    @Test
    public void gstNumberIsSavedOrAskedFor() { // O26
        openSummary("Online");
        // Saving with an empty field sets an error on it instead of saving.
        tap(R.id.tvSaveGSTNo);
        assertEquals(main.getString(R.string.enter_gst_number), errorOf(R.id.et_gst_number));
        type(main, R.id.et_gst_number, "27ABCDE1234F1Z5");
        tap(R.id.tvSaveGSTNo);
        assertEquals(main.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("27ABCDE1234F1Z5", PrefsManager.getInstance().getString(PrefKey.GST_NUMBER));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gstNumberTypedButNotSavedGoesWithTheOrder() throws Exception { // O26, O29
        openSummary("Online");
        // checkout() types the GST number without tapping Save, so only the order carries it.
        checkout();
        // The server's private orders map, keyed by order number, is read by reflection to see
        // what the order sent.
        Field orders = ShopServer.class.getDeclaredField("orders");
        orders.setAccessible(true);
        assertEquals("27ABCDE1234F1Z5", ((Map<String, JSONObject>) orders.get(server)).get("100001").getString("GSTNO"));
    }

    @Test
    public void summaryShownAgainFromTheBackStackHidesItsLoader() { // O24
        openSummary("Online");
        // Leaving for the account screen and coming back restores the summary from the back stack,
        // and no LoadingDialog may still be showing.
        tap(R.id.ll_your_account_menu);
        back();
        assertTrue(screen() instanceof OrderSummaryFragment);
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof LoadingDialog && shown.isShowing());
    }

    @Test
    public void checkoutNeedsTheTermsAndOnlineAGstNumber() { // O27
        openSummary("Online");
        // Checkout checks the terms first, then, online, the GST number, and only then opens the
        // referrer dialog.
        tap(R.id.rl_order_checkout);
        assertEquals(main.getString(R.string.accept_tnc_to_proceed), ShadowToast.getTextOfLatestToast());
        acceptTerms();
        tap(R.id.rl_order_checkout);
        assertEquals(main.getString(R.string.enter_gst_number), errorOf(R.id.et_gst_number));
        type(main, R.id.et_gst_number, "27ABCDE1234F1Z5");
        tap(R.id.rl_order_checkout);
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.et_name));
    }

    @Test
    public void orderBelowTheMinimumIsRefused() throws Exception { // O27
        // Dropping the filter's offer price to 200.00 brings the single-line order under the
        // minimum: 200.00 less 5% plus 80.00 shipping is 270.00.
        server.catalogue().getJSONArray("Parts").getJSONObject(0).put("OfferPrice", "200.00");
        fillCart(0);
        toDealers();
        toSummary("Offline");
        assertEquals("270.00", text(R.id.tv_net_payable));
        acceptTerms();
        tap(R.id.rl_order_checkout);
        assertEquals(main.getString(R.string.min_order_value), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referrerNeedsAMobileAndCancelStillPlacesTheOfflineOrder() { // O28, O29, O35
        openSummary("Offline");
        acceptTerms();
        tap(R.id.rl_order_checkout);
        Dialog referrer = dialog();
        ((EditText) referrer.findViewById(R.id.et_name)).setText("Ravi Kumar");
        ((EditText) referrer.findViewById(R.id.et_mobile_number)).setText("98123");
        // The five-digit mobile number just typed is refused with an error on the field.
        tap(referrer, R.id.tv_submit);
        assertEquals(main.getString(R.string.enter_valid_mobile), ((EditText) referrer.findViewById(R.id.et_mobile_number)).getError().toString());
        // Cancel skips the referrer yet still places the offline order. That empties the cart in
        // memory and in the database and hides the badge, and the transaction id shows 0.
        tap(referrer, R.id.tv_cancel);
        assertTrue(screen() instanceof OrderSuccessFragment);
        assertEquals("100001", text(R.id.textOrderRefno));
        assertEquals("0", text(R.id.textTransactionId));
        assertTrue(main.getCartItems().isEmpty());
        assertTrue(CartDao.getItems(main, 1).isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.txtCount).getVisibility());
    }

    @Test
    public void onlineOrderHandsThePaymentOver() { // O29, O30
        openSummary("Online");
        checkout();
        // The next activity started for a result is the payment request. Its extras carry the mode
        // "All" and a Checkout whose transaction holds the order number, the net payable and the
        // SALE type.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PaymentModesActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("All", request.getStringExtra("belbevel.payment.requestedPaymentMode"));
        Checkout checkout = (Checkout) request.getSerializableExtra("checkoutData");
        assertEquals("100001", checkout.getMerchantRequestPayload().getTransaction().getIdentifier());
        assertEquals("2678.25", checkout.getMerchantRequestPayload().getTransaction().getAmount());
        assertEquals("SALE", checkout.getMerchantRequestPayload().getTransaction().getType());
    }

    @Test
    public void paidPaymentIsRecordedAndTheSuccessScreenShowsItsId() { // O31, O32, O35
        openSummary("Online");
        checkout();
        // Approvals are switched on so that the Pay button returns a paid result.
        PaymentModesActivity.setApprovesPayments(true);
        Checkout paid = (Checkout) pay("Pay").getSerializableExtra("checkoutData");
        assertTrue(screen() instanceof OrderSuccessFragment);
        assertEquals("100001", text(R.id.textOrderRefno));
        // The success screen shows the payment transaction id taken from the returned Checkout.
        assertEquals(paid.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getIdentifier(),
                text(R.id.textTransactionId));
        assertTrue(main.getCartItems().isEmpty());
    }

    @Test
    public void unpaidPaymentShowsTheErrorAndKeepsTheCart() { // O31, O33
        openSummary("Online");
        checkout();
        // Without approval, Pay returns a declined result: an error dialog and a toast appear, the
        // summary stays and both cart items are kept.
        pay("Pay");
        Dialog error = dialog();
        assertEquals("Transaction declined", text(error.getWindow().getDecorView(), R.id.error_description));
        assertTrue(text(error.getWindow().getDecorView(), R.id.error_additional_info).startsWith("Payment Gateway Transaction Id: "));
        assertEquals("The payment for order 100001 failed: Transaction declined", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof OrderSummaryFragment);
        assertEquals(2, main.getCartItems().size());
        tap(error, R.id.tv_ok);
        assertFalse(error.isShowing());
    }

    @Test
    public void cancelledRefusedOrEmptyAnswersSayWhy() { // O31, O33
        openSummary("Online");
        checkout();
        // Cancel on the payment screen gives the cancelled message.
        pay("Cancel");
        assertEquals(main.getString(R.string.transaction_cancelled), text(dialog().getWindow().getDecorView(), R.id.error_description));
        tap(dialog(), R.id.tv_ok);
        checkout();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // A copy of the request with a null public key makes the payment screen refuse it with
        // ERROR_PAYMENT_REQUEST, and that result is handed back to the main screen here.
        Intent noKey = new Intent(request).putExtra("belbevel.payment.publicKey", (String) null);
        ShadowActivity refused = shadowOf(Robolectric.buildActivity(PaymentModesActivity.class, noKey).setup().get());
        shadowOf(main).receiveResult(request, refused.getResultCode(), refused.getResultIntent());
        assertEquals("Error Code:ERROR_PAYMENT_REQUEST", text(dialog().getWindow().getDecorView(), R.id.error_additional_info));
        tap(dialog(), R.id.tv_ok);
        checkout();
        // A RESULT_OK with no intent gives the unknown error message.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.payment_unknown_error), text(dialog().getWindow().getDecorView(), R.id.error_description));
    }
}
