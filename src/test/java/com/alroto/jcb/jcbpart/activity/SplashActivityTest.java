/*
 * Starts the launcher screen under Robolectric from different stored preference states and checks
 * which activity it opens next, which dialog it shows and what it prefetches into preferences.
 * startSplash builds and sets up the activity and then waits for the server, so its checks see the
 * screen after the server has answered. saveLogin turns a fresh demo login into the state a
 * returning user leaves: a token, the registered flag and the language. opened reads the class of
 * the next started activity, and each call consumes that intent.
 */
package com.alroto.jcb.jcbpart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alroto.jcb.jcbpart.ServerTest;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.util.PrefsManager.PrefKey;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.facebook.appevents.AppEventsLogger;
import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** S1-S10: the launcher screen, its version check, prefetch and the way on. */
public class SplashActivityTest extends ServerTest {

    private static PrefsManager prefs() {
        return PrefsManager.getInstance();
    }

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForServer();
        return splash;
    }

    /** A saved login, as a registered user leaves it: the token and the flag, nothing else but the language. */
    private void saveLogin() {
        loginAsDemo();
        waitForServer();
        // The token is read before the clear and written back after it, so it survives while the
        // rest of the login's stored data goes.
        String token = prefs().getString(PrefKey.AUTH_TOKEN);
        prefs().clearKeepLanguage();
        prefs().putString(PrefKey.SELECTED_LANG, "en");
        prefs().putString(PrefKey.AUTH_TOKEN, token);
        prefs().putBoolean(PrefKey.REGISTERED_USER, true);
    }

    private static Class<?> opened(SplashActivity splash) throws ClassNotFoundException {
        // The component's class name is loaded as a Class so tests compare classes directly; the
        // shadow call removes the intent it returns.
        return Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartChecksTheVersionAndOpensTheLanguageList() throws Exception {
        // Built without startSplash so the first checks see the screen before any server reply:
        // the registered activity, the logged event, the fullscreen flag and the visible progress
        // bar.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(splash, App.getInstance().getActivity());
        assertTrue(AppEventsLogger.getLoggedEvents().contains("Its Working"));
        assertTrue((splash.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar).getVisibility());
        waitForServer();
        // With nothing stored, the version check leads to the language list and the splash
        // finishes.
        assertEquals(SelectLanguageActivity.class, opened(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedLanguageWithoutLoginOpensTheLoginScreen() throws Exception {
        prefs().putString(PrefKey.SELECTED_LANG, "en");
        // A stored language without a token leads to the login screen.
        assertEquals(LoginActivity.class, opened(startSplash()));
    }

    @Test
    public void newerServerVersionAsksForAnUpdate() throws Exception {
        // Setting the first Versions entry on the server to 17 makes the check find a newer
        // version, so the update dialog shows that entry's message.
        server.catalogue().getJSONArray("Versions").getJSONObject(0).put("Version", "17");
        SplashActivity splash = startSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(server.catalogue().getJSONArray("Versions").getJSONObject(0).getString("Message"),
                ((android.widget.TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        click(dialog.getWindow().getDecorView(), R.id.tv_update_app);
        // Update starts the store page for this package but leaves the dialog open; only cancel
        // closes it and finishes the splash.
        assertEquals("market://details?id=com.jcb.genuineparts", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
        click(dialog.getWindow().getDecorView(), R.id.tv_cancel);
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedLoginPrefetchesCategoriesAndHomeThenOpensTheMainScreen() throws Exception {
        saveLogin();
        SplashActivity splash = startSplash();
        // With a saved login the splash stores the raw category response and then the home lists.
        assertTrue(prefs().getString(PrefKey.SHOP_BY_CATEGORIES).contains("StatusData"));
        // Each of these keys must hold a JSON array of objects, checked by its first two
        // characters; the key name is the failure message.
        for (PrefKey key : new PrefKey[]{PrefKey.CATEGORIES, PrefKey.DEAL_OF_DAY, PrefKey.TODAYS_DEAL,
                PrefKey.GENUINE_PART_BANNER, PrefKey.WHATS_NEW}) {
            assertTrue(key.name(), prefs().getString(key).startsWith("[{"));
        }
        assertEquals(MainActivity.class, opened(splash));
    }

    @Test
    public void serverGoneAfterTheVersionCheckShowsAnAlertAndRetryLoadsTheHomePage() throws Exception {
        saveLogin();
        // The server is stopped the moment the category request is queued, so the version check
        // has passed but that request and the ones after it fail.
        ApiClient.getInstance().requestQueue.addRequestEventListener((Request<?> request, int event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("ShowLanguageWiseCategory")) server.stop();
        });
        SplashActivity splash = startSplash();
        // The failure shows an alert titled Error, swaps the progress bar for the retry view and
        // starts no activity.
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        View retry = splash.findViewById(R.id.tv_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The server is restarted and its address is put in the api.server property before retry
        // is clicked.
        System.setProperty("api.server", server.start().url());
        click(splash.getWindow().getDecorView(), R.id.tv_retry);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar).getVisibility());
        waitForServer();
        assertNotNull(prefs().getString(PrefKey.WHATS_NEW));
        assertEquals(MainActivity.class, opened(splash));
    }

    @Test
    public void unknownTokenShowsTheExpiredLoginDialogWhoseOkOpensLogin() throws Exception {
        prefs().putString(PrefKey.SELECTED_LANG, "en");
        // A token the server does not recognize produces the expired-login dialog; its OK opens
        // login and finishes the splash.
        prefs().putString(PrefKey.AUTH_TOKEN, "token-of-another-server");
        SplashActivity splash = startSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.tv_ok));
        click(dialog.getWindow().getDecorView(), R.id.tv_ok);
        assertEquals(LoginActivity.class, opened(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emulatorGetsTheVirtualDeviceDialogWhoseOkClosesAndKeepsOnlyTheLanguage() {
        // An emulator-style build fingerprint makes the splash show the virtual-device dialog and
        // start no activity.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/AP3A/1:userdebug/test-keys");
        prefs().putString(PrefKey.SELECTED_LANG, "hi");
        // The flag is set beforehand so the test can see OK remove it while the language stays.
        prefs().putBoolean(PrefKey.IS_ROOTED_ALERT_SHOWN, true);
        SplashActivity splash = startSplash();
        assertNull(shadowOf(splash).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), R.id.tv_ok);
        assertTrue(splash.isFinishing());
        assertEquals("hi", prefs().getString(PrefKey.SELECTED_LANG));
        assertFalse(prefs().contains(PrefKey.IS_ROOTED_ALERT_SHOWN));
    }
}
