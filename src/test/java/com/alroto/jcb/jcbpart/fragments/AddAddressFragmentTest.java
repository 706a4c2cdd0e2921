/*
 * Drives the profile and address form inside a logged-in MainActivity: openForm reaches it through
 * the account menu, pick answers the picker dialog shown last, and save submits and waits for the
 * reply. Checks read field text, EditText errors, the latest toast and the USER_DETAILS
 * preference, so each test sees the effects in the views, local storage and server together. The
 * same form is also reached from the cart's change-address link, and there saving returns to the
 * cart.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A10-A13: the profile and address form, its state and city pickers, saving it, and its error paths. */
public class AddAddressFragmentTest extends LoggedInTest {
    /** Your account (M7), then its Address row (A5); the form loads the states as it opens. */
    private void openForm() {
        click(root, R.id.ll_your_account_menu);
        click(root, R.id.rl_address);
        waitForServer();
    }

    /** Taps a picker row of the dialog last shown and returns that dialog's title. */
    private String pick(int position) {
        // The title is read before the item click because picking a state opens the city picker,
        // which then becomes the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
        shadowOf((ListView) dialog.findViewById(R.id.lv_items)).performItemClick(position);
        waitForServer();
        return title;
    }

    private void save() {
        click(root, R.id.btn_save_address);
        waitForServer();
    }

    private CharSequence errorOf(int field) {
        // getError is null unless validation set a message on the field.
        return ((EditText) root.findViewById(field)).getError();
    }

    @Test
    public void formIsFilledFromTheProfile() {
        openForm();
        assertTrue(shown() instanceof AddAddressFragment);
        assertEquals("Demo", text(R.id.et_fname));
        assertEquals("Customer", text(R.id.et_lname));
        assertEquals("Demo Contractors", text(R.id.et_company_name));
        assertEquals("12 Station Road", text(R.id.et_address1));
        assertEquals("Maharashtra", text(R.id.et_state));
        assertEquals("Pune", text(R.id.et_city));
        assertEquals("411001", text(R.id.et_pincode));
        assertEquals("9876543210", text(R.id.et_phone));
        assertEquals("demo@shop.example", text(R.id.et_email));
    }

    @Test
    public void pickingAStateClearsTheCityAndOffersThatStatesCities() {
        openForm();
        click(root, R.id.et_state);
        // Four states are offered; position 1 is Karnataka, and choosing it empties the city and
        // opens a picker with that state's two cities.
        assertEquals(4, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).getCount());
        assertEquals(main.getString(R.string.select_state), pick(1));
        assertEquals("Karnataka", text(R.id.et_state));
        assertEquals("", text(R.id.et_city));

        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        assertEquals(2, cities.getCount());
        assertEquals(main.getString(R.string.select_city), pick(1));
        assertEquals("Mysuru", text(R.id.et_city));
        // Reopening the city picker still offers only Karnataka's two cities.
        click(root, R.id.et_city);
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).getCount());
    }

    @Test
    public void savingStoresTheProfileOnTheServerAndInUserDetailsAndAccountInfoShowsIt() {
        openForm();
        type(main, R.id.et_company_name, "Lake Works");
        save();
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        // Saving from the account route stays on the form, unlike saving from the cart.
        assertTrue(shown() instanceof AddAddressFragment);
        String stored = PrefsManager.getInstance().getString(PrefsManager.PrefKey.USER_DETAILS);
        // The stored USER_DETAILS JSON is parsed back to check that the company was written
        // locally.
        assertEquals("Lake Works", ResponseParser.parseUser(stored).getCompany());

        main.onBackPressed();
        click(root, R.id.rl_account_info);
        assertEquals("Lake Works", text(R.id.tv_user_company));
        // Logging in again returns the saved company, so the server kept it as well.
        assertEquals("Lake Works", loginAsDemo().getUserProfile().getCompany());
    }

    @Test
    public void withoutAProfileTheFilledFormIsSaved() {
        // With no user, the form opens empty and every field must be typed.
        main.setUser(null);
        openForm();
        assertEquals("", text(R.id.et_fname));
        // fields and values are paired by index, nine of each.
        int[] fields = {R.id.et_fname, R.id.et_lname, R.id.et_company_name, R.id.et_address1, R.id.et_state,
                R.id.et_city, R.id.et_pincode, R.id.et_phone, R.id.et_email};
        String[] values = {"Asha", "Rao", "Rao Works", "1 Hill Road", "Karnataka", "Mysuru", "570001",
                "9876543210", "asha@shop.example"};
        for (int i = 0; i < fields.length; i++) {
            type(main, fields[i], values[i]);
        }
        save();
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAddressChangedFromTheCartShowsInItsShippingAddress() {
        firstDeal().findViewById(R.id.chkSelected).performClick();
        click(root, R.id.lytAddToCart);
        click(root, R.id.lytContinue);
        // Before the change, the cart shows the profile's address.
        assertEquals("12 Station Road, ", text(R.id.textAddress));

        click(root, R.id.textChangeAddress);
        waitForServer();
        type(main, R.id.et_address1, "7 Lake View");
        type(main, R.id.et_pincode, "411038");
        save();
        // Saving from the cart returns to CartFragment, and continuing again shows the new line
        // and pincode beside the unchanged city and state.
        assertTrue(shown() instanceof CartFragment);
        click(root, R.id.lytContinue);
        assertEquals("7 Lake View, ", text(R.id.textAddress));
        assertEquals("Pune, Maharashtra, 411038", text(R.id.textCity));
    }

    @Test
    public void anEmptyRequiredFieldIsFlaggedAndNothingIsSaved() {
        openForm();
        type(main, R.id.et_fname, "");
        save();
        assertEquals(main.getString(R.string.enter_first_name), errorOf(R.id.et_fname));
        // assertNotEquals also passes when no toast was shown at all.
        assertNotEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongEmailOrAShortPincodeIsFlagged() {
        openForm();
        type(main, R.id.et_email, "demo@shop");
        save();
        assertEquals(main.getString(R.string.enter_valid_email), errorOf(R.id.et_email));
        // The email is left as typed, so this second save also carries an invalid email.
        type(main, R.id.et_pincode, "4110");
        save();
        assertEquals(main.getString(R.string.enter_valid_pincode), errorOf(R.id.et_pincode));
        assertNotEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
    }
}
