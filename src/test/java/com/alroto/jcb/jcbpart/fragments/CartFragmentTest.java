/*
 * Exercises the cart inside a logged-in MainActivity through OrderScreenTest helpers, which fill
 * the cart from today's deals and read rows, texts, dialogs and the screen shown. Each test checks
 * the cart in three places at once: the views, MainActivity's cart list and the CartDao rows. The
 * membership dialog is reached by two Continue taps, the first revealing the shipping address and
 * the second asking about membership. Helper methods share that path between the member and
 * non-member tests.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alroto.jcb.jcbpart.database.CartDao;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.util.PrefsManager.PrefKey;
import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** O1-O12 (O8: AddAddressFragmentTest): the cart, filled from today's deals (oil filter 650/585, ram seal kit 2400/2150). */
public class CartFragmentTest extends OrderScreenTest {

    @Test
    public void dealsGoIntoTheCart() { // O1 (a duplicate: MainActivityTest)
        // Deals 0 and 1 are added, so both the in-memory list and CartDao hold two items and the
        // badge reads 2.
        fillCart(0, 1);
        assertEquals(2, main.getCartItems().size());
        assertEquals(2, CartDao.getItems(main, 1).size());
        assertEquals("2", text(R.id.txtCount));
    }

    @Test
    public void rowsShowThePartAndTheTotalSumsThem() { // O2, O3, O6
        fillCart(0, 1);
        assertTrue(screen() instanceof CartFragment);
        // The shipping address card stays hidden until Continue is tapped.
        assertEquals(View.GONE, main.findViewById(R.id.cardViewShippingAddress).getVisibility());
        View filter = line("Engine oil filter", R.id.recycler_view, R.id.textProductName);
        assertEquals("3201001", text(filter, R.id.textPartNo));
        assertEquals("Backhoe loader", text(filter, R.id.textMachineType));
        assertEquals("Filters", text(filter, R.id.textGroup));
        assertEquals("585.00", text(filter, R.id.textOfferPrice));
        assertEquals("650.00", text(filter, R.id.textOldPrice));
        assertEquals("1", text(filter, R.id.textQty));
        // The total sums the offer prices at quantity 1: 585 + 2150 = 2735.00.
        assertEquals("2735.00", text(R.id.textTotalAmount));
    }

    @Test
    public void quantityPickedChangesTheRowTheTotalAndTheTable() { // O4
        fillCart(0);
        row(R.id.recycler_view, 0).findViewById(R.id.lytQty).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker is the first child of the alert dialog's custom view and ranges from 1 to
        // 100.
        NumberPicker number = (NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
        assertEquals(1, number.getMinValue());
        assertEquals(100, number.getMaxValue());
        number.setValue(3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForServer();
        assertEquals("3", text(row(R.id.recycler_view, 0), R.id.textQty));
        // The row's price becomes the line total, 3 × 585 = 1755, shown with one decimal while the
        // total shows two.
        assertEquals("1755.0", text(row(R.id.recycler_view, 0), R.id.textOfferPrice));
        assertEquals("1755.00", text(R.id.textTotalAmount));
        // The new quantity is also written to CartDao.
        assertEquals(3, CartDao.getItems(main, 1).iterator().next().getQuantity());
    }

    @Test
    public void removedItemsLeaveTheCartAndTheLastOneGoesBack() { // O5
        fillCart(0, 1);
        // left counts the items remaining after each removal; row 0 is removed each time, first
        // leaving one item, then none.
        for (int left = 1; left >= 0; left--) {
            row(R.id.recycler_view, 0).findViewById(R.id.lytRemove).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForServer();
            assertEquals(left, main.getCartItems().size());
            assertEquals(left, CartDao.getItems(main, 1).size());
            if (left == 1) {
                assertEquals(1, rows(R.id.recycler_view));
                assertEquals("1", text(R.id.txtCount));
                assertTrue(shows(main.getString(R.string.item_removed_from_cart)));
                // With one item left, the total equals that row's offer price.
                assertEquals(text(row(R.id.recycler_view, 0), R.id.textOfferPrice), text(R.id.textTotalAmount));
            }
        }
        // Removing the last item hides the badge and leaves the cart for today's deals.
        assertEquals(View.GONE, main.findViewById(R.id.txtCount).getVisibility());
        assertTrue(screen() instanceof TodaysDealFragment);
    }

    @Test
    public void continueShowsTheAddressThenAsksAboutMembership() { // O7
        fillCart(0);
        tap(R.id.lytContinue);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardViewShippingAddress).getVisibility());
        assertEquals("Demo Customer", text(R.id.textCustomerName));
        assertEquals("12 Station Road, ", text(R.id.textAddress));
        assertEquals("Pune, Maharashtra, 411001", text(R.id.textCity));
        assertEquals("9876543210", text(R.id.textPhone));
        // The second Continue opens the membership dialog, with its member details hidden until
        // yes is chosen.
        tap(R.id.lytContinue);
        assertTrue(dialog().isShowing());
        assertEquals(View.GONE, dialog().findViewById(R.id.ll_jfc_member_details).getVisibility());
    }

    @Test
    public void memberDialogChecksTheNumberAndGoesOnAsNonMember() { // O9, O11
        Dialog member = memberDialogAnsweredYes();
        assertEquals(View.VISIBLE, member.findViewById(R.id.ll_jfc_member_details).getVisibility());
        ((EditText) member.findViewById(R.id.et_jfc_number)).setText("1002003");
        // A seven-digit member number is flagged on its field.
        tap(member, R.id.tv_submit);
        assertEquals(main.getString(R.string.enter_jfc_valid_number), ((EditText) member.findViewById(R.id.et_jfc_number)).getError().toString());
        // Cancel closes the dialog; the helper then reopens it with Continue and goes on as a
        // non-member.
        tap(member, R.id.tv_cancel);
        assertFalse(member.isShowing());
        toDealersAsNonMember();
    }

    /**
     * Fills one deal and taps Continue twice, the first for the address and the second for the
     * dialog, then chooses yes.
     */
    private Dialog memberDialogAnsweredYes() {
        fillCart(0);
        tap(R.id.lytContinue);
        tap(R.id.lytContinue);
        Dialog member = dialog();
        ((CompoundButton) member.findViewById(R.id.rb_yes)).setChecked(true);
        return member;
    }

    private void toDealersAsNonMember() {
        tap(R.id.lytContinue);
        ((CompoundButton) dialog().findViewById(R.id.rb_no)).setChecked(true);
        tap(dialog(), R.id.tv_submit);
        assertTrue(screen() instanceof SelectDealerFragment);
        // contains shows the flag was written, so the false below is a stored value and not a
        // missing key's default.
        assertTrue(PrefsManager.getInstance().contains(PrefKey.IS_JFC_MEMBER));
        assertFalse(PrefsManager.getInstance().getBoolean(PrefKey.IS_JFC_MEMBER));
    }

    @Test
    public void memberNumberOfTheMobileMakesTheUserAMember() { // O10, O11
        Dialog member = memberDialogAnsweredYes();
        ((EditText) member.findViewById(R.id.et_jfc_number)).setText("100200300402");
        ((EditText) member.findViewById(R.id.et_mobile_number)).setText("9876543210");
        // A twelve-digit number passes the format check but does not match this mobile, so the
        // mismatch toast shows and the dialog stays open.
        tap(member, R.id.tv_submit);
        assertEquals("The member number and mobile number do not match our records", ShadowToast.getTextOfLatestToast());
        assertTrue(member.isShowing());
        ((EditText) member.findViewById(R.id.et_jfc_number)).setText("100200300401");
        tap(member, R.id.tv_submit);
        assertFalse(member.isShowing());
        assertTrue(screen() instanceof SelectDealerFragment);
        assertTrue(PrefsManager.getInstance().getBoolean(PrefKey.IS_JFC_MEMBER));
        // Membership also changes the stored user's Role to 2 in USER_DETAILS.
        assertTrue(PrefsManager.getInstance().getString(PrefKey.USER_DETAILS).contains("\"Role\":2"));

        // Logging in again starts a fresh MainActivity, which replaces main for the taps that
        // follow.
        tap(R.id.ll_logout);
        main = loginAsDemo(); // O7: a member goes on from the address without the dialog
        tap(R.id.ll_my_cart_menu);
        tap(R.id.lytContinue);
        tap(R.id.lytContinue);
        assertTrue(screen() instanceof SelectDealerFragment);
    }

    @Test
    public void backLeavesTheCart() { // O12
        fillCart(0);
        tap(R.id.lytGoBack);
        assertTrue(screen() instanceof TodaysDealFragment);
    }
}
