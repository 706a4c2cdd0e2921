/*
 * Tests the rating prompt that appears when the main screen starts. The launch count and first
 * launch time are written into the "apprater" preferences, and then the main activity is started.
 * Since each start adds one to the count, a stored count of 2 means the prompt is judged on the
 * third launch. The tests check when the prompt opens and what its three buttons do, including
 * that "no thanks" sets the flag that stops later prompts.
 */
package com.alroto.jcb.jcbpart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alroto.jcb.jcbpart.ServerTest;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A26: the rating prompt that the main screen's start shows after three launches and three days. */
public class AppRaterTest extends ServerTest {
    /**
     * One day in milliseconds, 86,400,000, used to set the first launch that many days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    private MainActivity main;

    /** The launches counted so far and how long ago the first one was. */
    private void launchedBefore(long launches, long sinceFirst) {
        // commit writes at once, so the activity started next reads the new values.
        prefs.edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - sinceFirst).commit();
    }

    private void launch() {
        // The first launch logs in as the demo user; later ones restart MainActivity with the same
        // intent, so they stay logged in.
        main = main == null ? loginAsDemo()
                : Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        waitForServer();
    }

    /** The rating dialog shown and still open, or null. */
    private static Dialog prompt() {
        // Shown dialogs include ones already closed, so only a dialog still showing that has the
        // rate button counts as the prompt.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.tv_rate) != null) return shown;
        }
        return null;
    }

    @Test
    public void theThirdLaunchAfterThreeDaysPromptsAndRateOpensTheStorePage() {
        // Two launches before and a first launch four days ago: this launch is the third and past
        // three days.
        launchedBefore(2, 4 * DAY);
        launch();
        prompt().findViewById(R.id.tv_rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // Rate opens the store page for this package and closes the prompt.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertNull(prompt());
    }

    @Test
    public void laterAsksAgainNextLaunchAndNoThanksNeverAgain() {
        launchedBefore(2, 4 * DAY);
        launch();
        prompt().findViewById(R.id.tv_remind_later).performClick();
        assertNull(prompt());
        // After "later" the next launch prompts again; after "no thanks" the flag is set and the
        // following launch shows nothing.
        launch();
        prompt().findViewById(R.id.tv_thanks).performClick();
        assertTrue(prefs.getBoolean("dontshowagain", false));
        launch();
        assertNull(prompt());
    }

    @Test
    public void noPromptBeforeTheThirdLaunchOrTheThirdDay() {
        // This launch is only the second, so no prompt even after four days.
        launchedBefore(1, 4 * DAY);
        launch();
        assertNull(prompt());
        // Six launches but only two days, so still no prompt.
        launchedBefore(5, 2 * DAY);
        launch();
        assertNull(prompt());
        // Both launches were counted: 5 stored plus this one gives 6, and the flag stays unset.
        assertEquals(6, prefs.getLong("launch_count", 0));
        assertFalse(prefs.getBoolean("dontshowagain", false));
    }
}
