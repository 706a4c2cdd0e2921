/*
 * Starts CheckoutActivity through Robolectric with an explicit intent, without the test server,
 * and checks that the first view of its inflated layout shows the checkout string.
 */
package com.alroto.jcb.jcbpart.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcb.genuineparts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A25: the checkout screen, started by an intent, shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {

    @Test
    public void anIntentOpensTheCheckoutLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class);
        Activity checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        // The content frame's first child is the root of the activity's layout, and that root's
        // first child must be the TextView holding the checkout title.
        ViewGroup layout = (ViewGroup) ((ViewGroup) checkout.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(checkout.getString(R.string.checkout), ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
