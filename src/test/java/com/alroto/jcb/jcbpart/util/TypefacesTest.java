/*
 * Checks fonts in two ways: that the main, login and language activities run with a
 * CalligraphyContextWrapper as their base context, and that TypefaceCache loads an asset font once
 * and returns null for a missing file. The cache test asks twice for the same path and expects the
 * very same Typeface object back.
 */
package com.alroto.jcb.jcbpart.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;

import com.alroto.jcb.jcbpart.ServerTest;
import com.alroto.jcb.jcbpart.activity.LoginActivity;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.activity.SelectLanguageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/** A28: Calligraphy wraps the three activities' contexts; TypefaceCache loads an asset font once. */
public class TypefacesTest extends ServerTest {

    @Test
    public void theThreeActivitiesRunInCalligraphysContext() {
        // The main activity is reached through the demo login; the other two are built directly.
        MainActivity main = loginAsDemo();
        assertTrue(main.getBaseContext() instanceof CalligraphyContextWrapper);
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().getBaseContext()
                instanceof CalligraphyContextWrapper);
        assertTrue(Robolectric.buildActivity(SelectLanguageActivity.class).setup().get().getBaseContext()
                instanceof CalligraphyContextWrapper);
    }

    @Test
    public void anAssetFontIsLoadedOnceAndAMissingOneGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        // the test's own asset (src/test/assets), a copy of a font the build machine has
        String path = "fonts/NotoSansOgham-Regular.ttf";
        Typeface typeface = TypefaceCache.getTypeface(path, context);
        assertNotNull(typeface);
        // The second call for the same path must return the same instance, which shows it came
        // from the cache.
        assertSame(typeface, TypefaceCache.getTypeface(path, context));
        // A path with no asset gives null instead of throwing.
        assertNull(TypefaceCache.getTypeface("fonts/missing.ttf", context));
    }
}
