/*
 * Drives the login screen the way a user would: it types into fields, clicks through the decor
 * view and waits until the test server's replies are handled. Each test gets a fresh server and
 * reset singletons from ServerTest. Results are read from the latest dialog (ShadowDialog), the
 * latest toast, the next started intent and the stored preferences. OTPs are never guessed; they
 * are read back from the server with lastOtp. The OTP countdown is passed by advancing the main
 * looper's clock rather than by sleeping.
 */
package com.alroto.jcb.jcbpart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.ServerTest;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.util.PrefsManager.PrefKey;
import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** L1-L15: login, the guest's OTP and registration, the forgotten password. */
public class LoginActivityTest extends ServerTest {
    /**
     * This ten-digit mobile passes the screen's check, while five digits such as "90000" get
     * enter_valid_mobile. The server keys the OTPs it sends by this number.
     */
    private static final String GUEST = "9000000001";

    private static PrefsManager prefs() {
        return PrefsManager.getInstance();
    }

    private static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Clicking through the dialog's own decor view makes findViewById search the dialog's window,
     * and the shared click then idles the main looper so the handler runs at once.
     */
    private static void click(Dialog dialog, int id) {
        click(dialog.getWindow().getDecorView(), id);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void waitForTheCountdown() {
        // Six seconds of looper time carries the OTP countdown to its end. After it the tests see
        // validate and resend enabled and the enter_manually message, whose countdown text shows a
        // single digit from 1 to 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static Intent opened(LoginActivity login) {
        // Robolectric removes each intent it returns, so every call yields the next started
        // activity or null.
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Selects the registered-user mode first, because guest mode hides the user name and password
     * block. waitForServer covers the login reply and the home-data requests that follow it.
     */
    private void logIn(LoginActivity login, String name, String password) {
        ((RadioButton) login.findViewById(R.id.rb_registered_user)).setChecked(true);
        type(login, R.id.et_user_name, name);
        type(login, R.id.et_password, password);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        waitForServer();
    }

    /** Guest continue with the mobile; returns the OTP dialog. */
    private Dialog askGuestOtp(LoginActivity login) {
        // The guest radio is not touched here; this relies on guest mode being the screen's
        // default, or on the caller selecting it.
        type(login, R.id.et_guest_login, GUEST);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        waitForServer();
        return ShadowDialog.getLatestDialog();
    }

    /** The OTP the stand-in sent, typed and validated; returns the registration dialog. */
    private Dialog verifyGuest(LoginActivity login) {
        Dialog otpDialog = askGuestOtp(login);
        // Validate stays disabled until the countdown ends, so the looper is advanced before the
        // OTP is typed and validated.
        waitForTheCountdown();
        type(otpDialog, R.id.et_otp, server.lastOtp(GUEST));
        click(otpDialog, R.id.tv_validate_otp);
        waitForServer();
        return ShadowDialog.getLatestDialog();
    }

    /** Forgot password for the demo user's mobile; returns the reset dialog. */
    private Dialog askResetOtp(LoginActivity login) {
        ((RadioButton) login.findViewById(R.id.rb_registered_user)).setChecked(true);
        click(login.getWindow().getDecorView(), R.id.tv_forget_password);
        Dialog mobileDialog = ShadowDialog.getLatestDialog();
        type(mobileDialog, R.id.et_forget_pass_username, "9876543210");
        click(mobileDialog, R.id.btn_submit);
        waitForServer();
        // The mobile dialog must be closed, so getLatestDialog returns the reset dialog that
        // replaced it rather than the mobile dialog.
        assertFalse(mobileDialog.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The registration and reset dialogs use the same password field ids, so one helper serves
     * both.
     */
    private static void typeNewPassword(Dialog dialog, String password, String confirmation) {
        type(dialog, R.id.et_password, password);
        type(dialog, R.id.et_confirm_password, confirmation);
    }

    @Test
    public void loginScreenSwitchesBetweenGuestAndRegisteredUser() {
        // A fresh screen starts in guest mode with the CONTINUE label, and each radio shows only
        // its own input area.
        LoginActivity login = startLogin();
        assertEquals(login.getString(R.string.continue_caps), ((TextView) login.findViewById(R.id.btn_login)).getText());
        ((RadioButton) login.findViewById(R.id.rb_registered_user)).setChecked(true);
        assertEquals(login.getString(R.string.login), ((TextView) login.findViewById(R.id.btn_login)).getText());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_jcb_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.et_guest_login).getVisibility());
        ((RadioButton) login.findViewById(R.id.rb_guest_user)).setChecked(true);
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_guest_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_jcb_login).getVisibility());
    }

    @Test
    public void registeredUserLogsInLoadsTheHomeDataAndOpensTheMainScreen() {
        LoginActivity login = startLogin();
        // A successful login must store the user flags, a non-empty token and the user's details
        // (UserID 1), load today's deals as a JSON array of objects, open the main screen and
        // finish the login screen.
        logIn(login, "demo", "Demo@1234");
        assertTrue(prefs().getBoolean(PrefKey.JCB_USER));
        assertTrue(prefs().getBoolean(PrefKey.REGISTERED_USER));
        assertFalse(prefs().getString(PrefKey.AUTH_TOKEN).isEmpty());
        assertTrue(prefs().getString(PrefKey.USER_DETAILS).contains("\"UserID\":1"));
        assertTrue(prefs().getString(PrefKey.TODAYS_DEAL).startsWith("[{"));
        assertEquals(MainActivity.class.getName(), opened(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyUserNameAndWrongPasswordAreRefused() {
        LoginActivity login = startLogin();
        // A single space counts as an empty user name and is refused on the field itself. The
        // wrong password reaches the server, which answers with a toast, and no flag or token is
        // stored.
        logIn(login, " ", "Demo@1234");
        assertEquals(login.getString(R.string.enter_username), ((EditText) login.findViewById(R.id.et_user_name)).getError());
        logIn(login, "demo", "Demo@12345");
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains(PrefKey.REGISTERED_USER));
        assertFalse(prefs().contains(PrefKey.AUTH_TOKEN));
        assertNull(opened(login));
    }

    @Test
    public void loaderShownBeforeLeavingAndReturningIsHiddenByTheReply() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((RadioButton) login.findViewById(R.id.rb_registered_user)).setChecked(true);
        type(login, R.id.et_user_name, "demo");
        type(login, R.id.et_password, "Demo@12345");
        // This calls performClick directly instead of the click helper, so the looper has not run
        // and the reply cannot have arrived while the loader is checked. The activity then goes
        // through a full pause-to-resume cycle before the reply hides the same dialog.
        login.findViewById(R.id.btn_login).performClick();
        Dialog loader = login.loadingDialog;
        assertTrue(loader.isShowing());
        controller.pause().stop().restart().start().resume();
        waitForServer();
        assertFalse(loader.isShowing());
    }

    @Test
    public void guestContinueSendsAnOtpAndItsDialogCountsDownThenResends() {
        LoginActivity login = startLogin();
        // Five digits are refused before any request is sent.
        type(login, R.id.et_guest_login, "90000");
        click(login.getWindow().getDecorView(), R.id.btn_login);
        assertEquals(login.getString(R.string.enter_valid_mobile), ((EditText) login.findViewById(R.id.et_guest_login)).getError());

        Dialog dialog = askGuestOtp(login);
        assertTrue(dialog.isShowing());
        // The OTP has four digits; validate stays disabled while the message counts down, and is
        // enabled after it.
        assertEquals(4, server.lastOtp(GUEST).length());
        assertTrue(text(dialog, R.id.tv_otp_message).matches("OTP sent.*[1-5]s"));
        assertFalse(dialog.findViewById(R.id.tv_validate_otp).isEnabled());
        waitForTheCountdown();
        assertEquals(login.getString(R.string.enter_manually), text(dialog, R.id.tv_otp_message));
        assertTrue(dialog.findViewById(R.id.tv_validate_otp).isEnabled());

        type(dialog, R.id.et_otp, "12");
        // Resending clears the half-typed OTP and disables resend until the new countdown has run
        // out.
        click(dialog, R.id.tv_resend_otp);
        assertEquals("", text(dialog, R.id.et_otp));
        assertFalse(dialog.findViewById(R.id.tv_resend_otp).isEnabled());
        waitForServer();
        waitForTheCountdown();
        assertTrue(dialog.findViewById(R.id.tv_resend_otp).isEnabled());
        click(dialog, R.id.tv_cancel);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wrongOtpClosesTheDialogWithTheServersMessage() {
        LoginActivity login = startLogin();
        Dialog dialog = askGuestOtp(login);
        waitForTheCountdown();
        // Picking "1111", or "2222" when the sent OTP is "1111", guarantees a wrong code whatever
        // the server chose.
        type(dialog, R.id.et_otp, server.lastOtp(GUEST).equals("1111") ? "2222" : "1111");
        click(dialog, R.id.tv_validate_otp);
        waitForServer();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(dialog, R.id.et_otp));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void verifiedGuestGetsTheRegistrationFormWithMobileAndPrivacyPolicyLink() {
        LoginActivity login = startLogin();
        // The registration form comes prefilled with the verified mobile. Its privacy checkbox
        // label holds a ClickableSpan whose click opens the policy URL in an ACTION_VIEW intent.
        Dialog form = verifyGuest(login);
        assertTrue(form.isShowing());
        assertEquals(GUEST, text(form, R.id.et_mobile_number));
        CheckBox privacy = form.findViewById(R.id.chk_accept_privacy_policy);
        Spanned label = (Spanned) privacy.getText();
        label.getSpans(0, label.length(), ClickableSpan.class)[0].onClick(privacy);
        Intent link = opened(login);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(login.getString(R.string.privacy_policy_url), link.getDataString());
    }

    @Test
    public void guestPicksTypeStateAndCityThenRegistersAndReachesTheMainScreen() throws Exception {
        LoginActivity login = startLogin();
        Dialog form = verifyGuest(login);
        click(form, R.id.et_user_type);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 2, 0);
        assertEquals("Independent workshop", text(form, R.id.et_user_type));
        assertEquals(6, ((EditText) form.findViewById(R.id.et_user_type)).getTag());
        click(form, R.id.et_state);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 1, 0);
        assertEquals("Karnataka", text(form, R.id.et_state));
        waitForServer();
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        assertEquals(2, cities.getAdapter().getCount());
        cities.performItemClick(null, 1, 0);
        assertEquals("Mysuru", text(form, R.id.et_city));
        type(form, R.id.et_name, "Ravi Kumar");
        typeNewPassword(form, "Garage2024", "Garage2025");
        ((CheckBox) form.findViewById(R.id.chk_accept_privacy_policy)).setChecked(true);
        // Mismatched passwords leave the form open and put the error on the confirm field.
        // Matching ones register the user and open the main screen.
        click(form, R.id.tv_register);
        assertEquals(login.getString(R.string.password_confirm_password_not_matched),
                ((EditText) form.findViewById(R.id.et_confirm_password)).getError());

        typeNewPassword(form, "Garage2024", "Garage2024");
        click(form, R.id.tv_register);
        waitForServer();
        assertFalse(form.isShowing());
        assertTrue(prefs().getBoolean(PrefKey.REGISTERED_USER));
        assertTrue(prefs().getString(PrefKey.USER_DETAILS).contains("Ravi"));
        assertEquals(MainActivity.class.getName(), opened(login).getComponent().getClassName());
        // Logging in again with the guest mobile as user name proves that the server saved the
        // account and the chosen state.
        logIn(startLogin(), GUEST, "Garage2024");
        assertTrue(prefs().getString(PrefKey.USER_DETAILS).contains("Karnataka"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheOtpAndTheNewOneLogsIn() {
        LoginActivity login = startLogin();
        ((RadioButton) login.findViewById(R.id.rb_registered_user)).setChecked(true);
        click(login.getWindow().getDecorView(), R.id.tv_forget_password);
        Dialog mobileDialog = ShadowDialog.getLatestDialog();
        // A short mobile is refused in the dialog itself; cancel then closes it before the real
        // request.
        type(mobileDialog, R.id.et_forget_pass_username, "98765");
        click(mobileDialog, R.id.btn_submit);
        assertEquals(login.getString(R.string.enter_valid_mobile),
                ((EditText) mobileDialog.findViewById(R.id.et_forget_pass_username)).getError());
        click(mobileDialog, R.id.btn_cancel);

        Dialog reset = askResetOtp(login);
        assertTrue(reset.isShowing());
        // The reset dialog carries the mobile it was asked for, and its validate enables after the
        // countdown. The right OTP with a new password closes it without the "Invalid OTP" toast,
        // and the new password then logs in.
        assertEquals("9876543210", text(reset, R.id.et_mobile_number));
        waitForTheCountdown();
        assertTrue(reset.findViewById(R.id.tv_validate_otp).isEnabled());
        type(reset, R.id.et_otp, server.lastOtp("9876543210"));
        typeNewPassword(reset, "NewPass2024", "NewPass2024");
        click(reset, R.id.tv_validate_otp);
        waitForServer();
        assertFalse(reset.isShowing());
        assertNotEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        logIn(login, "demo", "NewPass2024");
        assertEquals(MainActivity.class.getName(), opened(login).getComponent().getClassName());
    }

    @Test
    public void resetDialogShownAgainAfterTheGuestDialogReadsItsOwnOtp() {
        LoginActivity login = startLogin();
        Dialog reset = askResetOtp(login);
        type(reset, R.id.et_otp, server.lastOtp("9876543210").equals("1111") ? "2222" : "1111");
        typeNewPassword(reset, "NewPass2024", "NewPass2024");
        click(reset, R.id.tv_validate_otp);
        waitForServer();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());

        ((RadioButton) login.findViewById(R.id.rb_guest_user)).setChecked(true);
        click(askGuestOtp(login), R.id.tv_cancel);
        assertTrue(reset == askResetOtp(login));
        type(reset, R.id.et_otp, server.lastOtp("9876543210"));
        typeNewPassword(reset, "NewPass2024", "NewPass2024");
        click(reset, R.id.tv_validate_otp);
        waitForServer();
        assertFalse(reset.isShowing());
        logIn(login, "demo", "NewPass2024");
        assertEquals(MainActivity.class.getName(), opened(login).getComponent().getClassName());
    }
}
