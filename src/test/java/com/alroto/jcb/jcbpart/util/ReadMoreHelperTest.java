/*
 * Checks the read-more toggle on the product details description. Opening the first deal loads the
 * details, whose description ends in " View more" as a clickable span. The test reads the span's
 * link colour by letting it style a fresh TextPaint, then clicks it. After that the description
 * must show the whole text followed by "VIEW LESS".
 */
package com.alroto.jcb.jcbpart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.fragments.LoggedInTest;
import com.jcb.genuineparts.R;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** A27: the product details' texts end in a visible read-more toggle that opens the whole text. */
public class ReadMoreHelperTest extends LoggedInTest {

    @Test
    public void productDetailsTextEndsInAReadableToggleThatShowsAllOfIt() {
        // The details and their description come from the server, so the text is read only after
        // waitForServer.
        firstDeal().findViewById(R.id.cardView).performClick();
        waitForServer();

        TextView description = root.findViewById(R.id.tv_description);
        assertTrue(description.getText().toString().endsWith(" View more"));
        ClickableSpan[] toggle = ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class);
        TextPaint paint = new TextPaint();
        // A ClickableSpan sets its look on the paint it is given, so drawing into a new TextPaint
        // shows the colour the toggle uses.
        toggle[0].updateDrawState(paint);
        assertEquals(0xFF1565C0, paint.getColor());

        toggle[0].onClick(description);
        // Runs queued main looper work so the expanded text is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Full-flow spin-on filter that keeps the engine oil clean between services. VIEW LESS",
                description.getText().toString());
    }
}
