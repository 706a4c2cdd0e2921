package com.alroto.jcb.jcbpart.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.ServerTest;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.belbevel.android.payment.PaymentModesActivity;
import com.jcb.genuineparts.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Area 5's way through the app: a logged-in main screen, today's deals into the cart, the dealer and the summary. */
public abstract class OrderScreenTest extends ServerTest {
    protected MainActivity main;

    @After
    public void paymentsUnpaidAgain() {
        PaymentModesActivity.setApprovesPayments(false);
    }

    protected void tap(int id) {
        click(main.getWindow().getDecorView(), id);
        waitForServer();
    }

    protected void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        waitForServer();
    }

    /** The back key, as the user presses it (the screen it leaves is gone before the next tap). */
    protected void back() {
        main.onBackPressed();
        waitForServer();
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    protected View row(int listId, int position) {
        RecyclerView list = main.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the list whose view nameId shows this name. */
    protected View line(String name, int listId, int nameId) {
        for (int i = 0; i < rows(listId); i++) {
            if (name.equals(text(row(listId, i), nameId))) return row(listId, i);
        }
        throw new AssertionError(name + " is not listed");
    }

    protected int rows(int listId) {
        return ((RecyclerView) main.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Checks the radio of the group whose text is the label. */
    protected void choose(int groupId, String label) {
        RadioGroup group = main.findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (label.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                ((CompoundButton) group.getChildAt(i)).setChecked(true);
            }
        }
        waitForServer();
    }

    /** Whether some view on the screen (a snackbar, say) shows this text. */
    protected boolean shows(String text) {
        return shows(main.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Logs in (once) and puts these rows of today's deals into the cart, which opens the cart screen. */
    protected void fillCart(int... deals) {
        if (main == null) main = loginAsDemo();
        tap(R.id.ll_todays_deal_menu);
        for (int deal : deals) {
            ((CheckBox) row(R.id.rv_product_list, deal).findViewById(R.id.chkSelected)).performClick();
        }
        tap(R.id.lytAddToCart);
    }

    /** From the cart: the address, then "not a member", which opens the dealer screen. */
    protected void toDealers() {
        tap(R.id.lytContinue);
        tap(R.id.lytContinue);
        ((CompoundButton) dialog().findViewById(R.id.rb_no)).setChecked(true);
        tap(dialog(), R.id.tv_submit);
    }

    /** From the dealer screen: the payment option, the first dealer listed, then the summary. */
    protected void toSummary(String payment) {
        choose(R.id.cRdgPaymentOptions, payment);
        row(R.id.rv_dealers, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.rl_order_summary);
    }

    /** On the summary: the terms accepted, a GST number, Checkout, and the referrer's details. */
    protected void checkout() {
        ((CheckBox) main.findViewById(R.id.chk_accept_tnc)).setChecked(true);
        type(main, R.id.et_gst_number, "27ABCDE1234F1Z5");
        tap(R.id.rl_order_checkout);
        Dialog referrer = dialog();
        ((EditText) referrer.findViewById(R.id.et_name)).setText("Ravi Kumar");
        ((EditText) referrer.findViewById(R.id.et_mobile_number)).setText("9812345678");
        tap(referrer, R.id.tv_submit);
    }

    /** Today's first deal ordered offline, from login to the success screen; returns the order number. */
    protected String placeOfflineOrder() {
        fillCart(0);
        toDealers();
        toSummary("Offline");
        checkout();
        return text(R.id.textOrderRefno);
    }

    /** The order history from the drawer, and the card of the order at this row tapped (details or track). */
    protected void openOrder(int position, int card) {
        tap(R.id.ll_your_order_menu);
        row(R.id.recycler_view, position).findViewById(card).performClick();
        waitForServer();
    }

    /** Runs the payment screen the summary started, presses its button (Pay or Cancel) and hands its answer back. */
    protected Intent pay(String button) {
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        PaymentModesActivity payment = Robolectric.buildActivity(PaymentModesActivity.class, request).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (button.equals(((TextView) layout.getChildAt(i)).getText().toString())) layout.getChildAt(i).performClick();
        }
        ShadowActivity answer = shadowOf(payment);
        shadowOf(main).receiveResult(request, answer.getResultCode(), answer.getResultIntent());
        waitForServer();
        return answer.getResultIntent();
    }
}
