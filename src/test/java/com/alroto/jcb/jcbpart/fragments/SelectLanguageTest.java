/*
 * Checks the language list in two places: as the first screen on a fresh start, and from the
 * account screen inside a logged-in session. Preferences are read through the shared PrefsManager
 * singleton, and Robolectric shadows set the build's fingerprint and tags and record dialogs,
 * toasts and started activities. Picking a row idles the main looper so that posted work runs
 * before the assertions. Where a warning dialog ends the app, a temporary security manager turns
 * System.exit into an exception so that the test can check what was stored or cleared.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alroto.jcb.jcbpart.ServerTest;
import com.alroto.jcb.jcbpart.activity.LoginActivity;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.activity.SelectLanguageActivity;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.util.PrefsManager.PrefKey;
import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Locale;

/** S12-S19: the language list on a first start and inside the app, the device warnings, the locale kept. */
public class SelectLanguageTest extends ServerTest {

    private static PrefsManager prefs() {
        return PrefsManager.getInstance();
    }

    private static ListView pick(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_selectLang);
        // The adapter position picks the row; the view and the id play no part in these checks.
        list.performItemClick(null, position, 0);
        // Idling the main looper runs work the pick posted, such as a dialog, a toast or an
        // activity start, before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The language list inside the app: the account screen's row, from the drawer. */
    private static void openLanguageListInApp(MainActivity main) {
        // The account row is opened from the drawer first, and the change-language row is then
        // tapped on the account screen.
        click(main.getWindow().getDecorView(), R.id.ll_your_account_menu);
        click(main.getWindow().getDecorView(), R.id.rl_change_language);
    }

    /** Taps a dialog button that closes the app; the JVM's exit is refused so that the test goes on. */
    private static void clickExit(Dialog dialog, int id) {
        // checkPermission allows everything so that other checks, including the reset to null in
        // the finally block, are not refused; checkExit throws, so System.exit raises an exception
        // on the test thread instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(id).performClick();
            // fail throws an AssertionError, not a SecurityException, so a click that does not
            // exit still ends the test with a failure.
            fail("the app did not close");
        } catch (SecurityException expected) {
        } finally {
            // Removing the manager lets later tests run with normal exit handling.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void firstStartListsElevenLanguagesAndAPickOpensLogin() throws Exception {
        // setup runs create, start and resume, and App then holds this activity as the current
        // one.
        SelectLanguageActivity activity = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        assertEquals(activity, App.getInstance().getActivity());
        ListView list = pick(activity, 2);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("English", list.getAdapter().getItem(0));
        // Position 2 stores the "kn" code, and the default Locale follows it too.
        assertEquals("kn", prefs().getString(PrefKey.SELECTED_LANG));
        assertEquals("kn", Locale.getDefault().getLanguage());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first start finishes itself after starting the login screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emulatorWarnsThenTheVirtualDeviceDialogClosesTheAppKeepingOnlyTheLanguage() {
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/AP3A/1:userdebug/release-keys");
        // The fingerprint and the registered-user flag are set before the activity is built, so
        // its checks see them from the start.
        prefs().putBoolean(PrefKey.REGISTERED_USER, true);
        SelectLanguageActivity activity = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        pick(activity, 1);
        // The flag is recorded once the first warning has been shown.
        assertTrue(prefs().getBoolean(PrefKey.IS_ROOTED_ALERT_SHOWN));
        // Continuing past the first warning brings up the next dialog, whose OK button closes the
        // app.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_continue);
        clickExit(ShadowDialog.getLatestDialog(), R.id.tv_ok);
        assertTrue(activity.isFinishing());
        assertEquals("hi", prefs().getString(PrefKey.SELECTED_LANG));
        // Closing the app clears the registered-user flag but keeps the chosen language, and
        // starts no other activity.
        assertFalse(prefs().contains(PrefKey.REGISTERED_USER));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rootedPhoneInsideTheAppWarnsAndExitClosesItAfterClearingTheSettings() {
        MainActivity main = loginAsDemo();
        // The test-keys tag is set after login, so the warning comes only with the pick inside the
        // app.
        ShadowBuild.setTags("test-keys");
        openLanguageListInApp(main);
        pick(main, 0);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        clickExit(warning, R.id.tv_exit);
        assertTrue(main.isFinishing());
        assertEquals("en", prefs().getString(PrefKey.SELECTED_LANG));
        // Exit clears the stored login token and the alert flag, while position 0 leaves "en" as
        // the language.
        assertFalse(prefs().contains(PrefKey.AUTH_TOKEN));
        assertFalse(prefs().contains(PrefKey.IS_ROOTED_ALERT_SHOWN));
    }

    @Test
    public void changingTheLanguageInsideTheAppGoesBackAndRestartsTheMainScreen() {
        MainActivity main = loginAsDemo();
        openLanguageListInApp(main);
        ListView list = pick(main, 8);
        // Inside the app, the list draws one-pixel dividers.
        assertEquals(1, list.getDividerHeight());
        assertEquals("mr", prefs().getString(PrefKey.SELECTED_LANG));
        assertEquals(main.getString(R.string.language_changed_successfully), ShadowToast.getTextOfLatestToast());
        waitForServer();
        // After the wait, a new MainActivity has replaced the old one as App's current activity.
        assertNotSame(main, App.getInstance().getActivity());
        assertTrue(App.getInstance().getActivity() instanceof MainActivity);
    }

    @Test
    public void configurationChangeKeepsTheChosenLanguage() {
        loginAsDemo();
        // The stored "ta" is set before the main screen is built, so its context uses that
        // language from creation.
        prefs().putString(PrefKey.SELECTED_LANG, "ta");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Configuration rotated = new Configuration(controller.get().getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The new configuration asks for English with landscape orientation; the language stays
        // "ta" because it comes from the stored choice.
        rotated.setLocale(Locale.ENGLISH);
        controller.configurationChange(rotated);
        // configurationChange can recreate the activity, so controller.get() is read again after
        // the change.
        assertEquals(controller.get(), App.getInstance().getActivity());
        assertEquals("ta", controller.get().getBaseContext().getResources().getConfiguration().locale.getLanguage());
    }
}
