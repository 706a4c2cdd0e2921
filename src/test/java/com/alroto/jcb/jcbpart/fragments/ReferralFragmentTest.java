/*
 * Checks the referral screen opened from the drawer's share row, in a session that is already
 * logged in. One test reads the stored code and the terms page, one the fetch from the server when
 * no code is stored, and one the invite handed to the share chooser.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.jcb.genuineparts.R;

import org.junit.Test;

/** A15-A17: the referral screen (drawer row Share app), its code and the invite. */
public class ReferralFragmentTest extends LoggedInTest {
    @Test
    public void screenShowsTheTermsAndTheCodeStoredAtStart() {
        click(root, R.id.ll_share_app);
        assertEquals("DEMO0001", text(R.id.tvReferralCode));
        // The Robolectric shadow records the last HTML passed to loadDataWithBaseURL, so the terms
        // text can be found in the page data.
        String page = shadowOf((WebView) root.findViewById(R.id.wv_referral)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains(main.getString(R.string.terms_condition_apply)));
    }

    @Test
    public void withoutAStoredCodeItIsFetchedOnceAndKept() {
        // Emptying the stored code before the screen opens makes it fetch the code from the
        // server.
        PrefsManager.getInstance().putString(PrefsManager.PrefKey.REFERRAL, "");
        click(root, R.id.ll_share_app);
        waitForServer();
        assertEquals("DEMO0001", text(R.id.tvReferralCode));
        // With the server stopped, seeing the same code on the second visit shows it was read from
        // storage, not fetched again.
        server.stop();
        main.onBackPressed();
        click(root, R.id.ll_share_app);
        assertEquals("DEMO0001", text(R.id.tvReferralCode));
    }

    @Test
    public void shareOffersTheInviteWithTheNameCodeAndStoreLink() {
        click(root, R.id.ll_share_app);
        click(root, R.id.tvShareReferralCode);
        // The share tap starts a chooser intent, and the Robolectric shadow hands it back as the
        // next started activity.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Refer using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The actual send intent is wrapped inside the chooser as its EXTRA_INTENT.
        String invite = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(invite.contains("Demo Customer"));
        assertTrue(invite.contains("referral code DEMO0001 "));
        // The store link ends with the app's own package name as the id query value.
        assertTrue(invite.contains("details?id=" + main.getPackageName()));
    }
}
