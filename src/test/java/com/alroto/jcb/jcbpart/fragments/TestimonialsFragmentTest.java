/*
 * Checks the testimonials screen that the drawer row opens with data from the fake server. A
 * before-hook opens it, waits for the server and keeps the list. The row helper scrolls to a
 * position and forces a measure and layout so that its view holder exists, and the tests read text
 * rows, video rows, a row whose type changed, and the video dialog.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jcb.genuineparts.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A22-A23: the testimonials from the server (drawer row, M22), text and video rows, and the video dialog. */
public class TestimonialsFragmentTest extends LoggedInTest {
    /**
     * Set by the before-hook; a test that calls openTestimonials again gets the list of the
     * reopened screen.
     */
    private RecyclerView list;

    @Before
    public void openTestimonials() {
        click(root, R.id.ll_testimonials);
        waitForServer();
        list = main.findViewById(R.id.rcvTestimonials);
    }

    /** The row at a position, scrolled into view. */
    private View row(int position) {
        list.scrollToPosition(position);
        // Robolectric does no real layout pass, so measuring and laying out at a fixed 480 by 800
        // binds the row scrolled to; without it findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void textAndVideoRowsShowTheirTestimonials() {
        // The server sends four testimonials, made up of text and video rows.
        assertEquals(4, list.getAdapter().getItemCount());
        View text = row(0);
        // A text row has no title view, which sets its layout apart from a video row.
        assertNull(text.findViewById(R.id.tvTitle));
        assertEquals("\" The filter kit reached our site in Pune the next morning and the machine was digging again by noon. \"",
                text(text, R.id.tvDescription));
        assertEquals("Suresh Patil", text(text, R.id.tvName));
        assertEquals("Pune,Maharashtra", text(text, R.id.tvAddress));
        View video = row(2);
        assertEquals("Our fleet runs on genuine parts", text(video, R.id.tvTitle));
        assertEquals("Imran Shaikh", text(video, R.id.tvName));
        assertEquals("Mumbai,Maharashtra", text(video, R.id.tvAddress));
    }

    @Test
    public void aTestimonialOfAnotherTypeIsSkipped() throws Exception {
        // Changing the first testimonial's type to "audio" in the server data before reopening
        // makes the first row lose its text layout.
        server.catalogue().getJSONArray("Testimonials").getJSONObject(0).put("Type", "audio");
        openTestimonials();
        assertNull(row(0).findViewById(R.id.tvDescription));
        // The second row still holds the next testimonial, so the other rows keep their places.
        assertEquals("Anita Rao", text(row(1), R.id.tvName));
    }

    @Test
    public void aVideoRowPlaysItsVideoInADialogThatCloses() {
        // Clicking the card of the video row at position 3 opens the video dialog.
        row(3).findViewById(R.id.cvTestimonialContainer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView video = dialog.findViewById(R.id.wvVideo);
        // The Robolectric shadow records the HTML loaded into the WebView, which embeds the row's
        // video address.
        assertTrue(shadowOf(video).getLastLoadData().data.contains("src='https://video.shop.example/embed/bucket-tooth'"));
        View progress = dialog.findViewById(R.id.progressBar);
        // Calling the WebChromeClient directly stands in for page loading: the progress bar is
        // shown at 40 and hidden at 100.
        shadowOf(video).getWebChromeClient().onProgressChanged(video, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(video).getWebChromeClient().onProgressChanged(video, 100);
        assertEquals(View.GONE, progress.getVisibility());
        dialog.findViewById(R.id.ivClose).performClick();
        // The close icon dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
