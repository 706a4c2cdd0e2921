/*
 * Checks the dealer selection screen of the order flow. A before-hook fills the cart and moves on
 * to this screen, so each test starts with the profile's state and city filled in. Helpers pick a
 * row by label in the state or city dialog and describe a radio group as text, with the checked
 * button marked. The tests cover the payment and delivery options, the state and city dialogs, the
 * dealer search and its check for a city, going back, and moving on to the order summary.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.jcb.genuineparts.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** O14-O22: the dealer screen, reached from a cart of the oil filter and the ram seal kit (2735.00). */
public class SelectDealerFragmentTest extends OrderScreenTest {

    @Before
    public void openDealers() {
        fillCart(0, 1);
        // Every test begins on the dealer screen reached from this cart.
        toDealers();
    }

    /** Picks the row with this text in the state or city dialog. */
    private void pick(String label) {
        ListView items = dialog().findViewById(R.id.lv_items);
        for (int i = 0; i < items.getCount(); i++) {
            // getView builds a fresh row for each position so its label can be read whether or not
            // the list has laid out children; each row whose label matches is clicked.
            if (label.equals(text(items.getAdapter().getView(i, null, items), R.id.tv_txt))) items.performItemClick(null, i, i);
        }
        // A pick can start a server request for cities or dealers, so the wait lets that finish
        // before the next step.
        waitForServer();
    }

    private String radios(int groupId) {
        RadioGroup group = main.findViewById(groupId);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            CompoundButton radio = (CompoundButton) group.getChildAt(i);
            // A checked button is prefixed with "*" and every label ends with ";", giving strings
            // such as "*Online;Offline;".
            labels.append(radio.isChecked() ? "*" : "").append(radio.getText()).append(";");
        }
        return labels.toString();
    }

    @Test
    public void opensWithTheProfileStateTheCartAmountAndThePuneDealers() { // O14, O18
        assertEquals("Maharashtra", text(R.id.et_state));
        assertEquals("Pune", text(R.id.et_city));
        assertEquals("2735.00", text(R.id.tv_dealer_cart_amount));
        assertEquals(2, rows(R.id.rv_dealers));
        assertEquals("Pune Earthmovers", text(row(R.id.rv_dealers, 0), R.id.tv_dealer_name));
        assertEquals("14 Industrial Estate, Bhosari, PIN: 411026, Email: sales@pune-earthmovers.example, Ph: 9820000101",
                text(row(R.id.rv_dealers, 0), R.id.tv_dealer_adress));
    }

    @Test
    public void paymentOptionsBringTheirDeliveryModesAndDealers() { // O15
        assertEquals("*Online;Offline;", radios(R.id.cRdgPaymentOptions));
        assertEquals("*Home delivery;Collect from dealer;", radios(R.id.rdg_delivery_options));
        // Collecting from the dealer narrows the Pune list from two dealers to one.
        choose(R.id.rdg_delivery_options, "Collect from dealer");
        assertEquals(1, rows(R.id.rv_dealers));
        choose(R.id.cRdgPaymentOptions, "Offline");
        // Offline payment replaces the delivery choices with a single, already checked
        // cash-on-delivery option and brings back both dealers.
        assertEquals("*Cash on delivery;", radios(R.id.rdg_delivery_options));
        assertEquals(2, rows(R.id.rv_dealers));
    }

    @Test
    public void stateThenCityPickedListTheirDealers() { // O16, O17, O18
        tap(R.id.et_state);
        pick("Karnataka");
        assertEquals("Karnataka", text(R.id.et_state));
        // Picking a state opens the city dialog at once, with the select-city title.
        assertEquals(main.getString(R.string.select_city), text(dialog().getWindow().getDecorView(), R.id.tv_title));
        pick("Bengaluru");
        assertEquals("Bengaluru", text(R.id.et_city));
        assertEquals(1, rows(R.id.rv_dealers));
        assertEquals("Garden City Spares", text(row(R.id.rv_dealers, 0), R.id.tv_dealer_name));
    }

    @Test
    public void deliveryModeGroupRefillsTheProfileAndDropsTheDealers() { // O19
        type(main, R.id.et_city, "Mumbai");
        // Typing a city starts a dealer search, so the wait lets it finish before the delivery
        // mode changes.
        waitForServer();
        ((CompoundButton) main.findViewById(R.id.rb_via_courier)).setChecked(true);
        waitForServer();
        assertEquals("Pune", text(R.id.et_city));
        assertEquals("Maharashtra", text(R.id.et_state));
        assertNull(((RecyclerView) main.findViewById(R.id.rv_dealers)).getAdapter());
    }

    @Test
    public void searchNeedsACityThenSearches() { // O20
        ((CompoundButton) main.findViewById(R.id.rb_via_courier)).setChecked(true);
        type(main, R.id.et_city, "");
        tap(R.id.btn_search_dealer);
        // The missing city is reported as an error on the city field, not as a toast.
        assertEquals(main.getString(R.string.enter_city), ((EditText) main.findViewById(R.id.et_city)).getError().toString());
        ((CompoundButton) main.findViewById(R.id.rb_from_dealer)).setChecked(true);
        tap(R.id.btn_search_dealer);
        assertEquals(2, rows(R.id.rv_dealers));
    }

    @Test
    public void backReturnsToTheCart() { // O21
        tap(R.id.rl_dealer_back);
        assertTrue(screen() instanceof CartFragment);
    }

    @Test
    public void continueNeedsACityAndADealer() { // O22
        type(main, R.id.et_city, "");
        tap(R.id.rl_order_summary);
        // The city is checked before the dealer, so an empty city gives the select-city toast.
        assertEquals(main.getString(R.string.select_city), ShadowToast.getTextOfLatestToast());
        type(main, R.id.et_city, "Pune");
        waitForServer();
        tap(R.id.rl_order_summary);
        assertEquals(main.getString(R.string.select_dealer_to_continue), ShadowToast.getTextOfLatestToast());
        // Clicking a dealer row selects it; without a selection, continuing gives the
        // select-dealer toast.
        row(R.id.rv_dealers, 1).performClick();
        tap(R.id.rl_order_summary);
        assertTrue(screen() instanceof OrderSummaryFragment);
        // The summary opens with a shipping cost of 50.00 for the chosen dealer.
        assertEquals("50.00", text(R.id.tv_shipping_cost));
    }
}
