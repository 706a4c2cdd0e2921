/*
 * Checks three screens reached from the logged-in main screen: the settings row opens a visible
 * SettingsFragment, the FAQs row loads an HTML page built from string resources into a WebView,
 * and the training videos fragment lists nothing.
 */
package com.alroto.jcb.jcbpart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.jcb.genuineparts.R;

import org.junit.Test;

/** A14, A21, A24: settings, FAQs and training videos inside the main screen. */
public class InformationScreensTest extends LoggedInTest {
    @Test
    public void settingsRowShowsTheSettingsScreen() {
        click(root, R.id.ll_settings_menu);
        assertTrue(shown() instanceof SettingsFragment);
        assertTrue(shown().getView().isShown());
    }

    @Test
    public void faqsRowShowsEveryQuestionAndAnswerAsAPage() {
        click(root, R.id.ll_faqs);
        // Reads the HTML last passed to the FAQ WebView's loadDataWithBaseURL, as Robolectric's
        // shadow records it.
        String page = shadowOf((WebView) root.findViewById(R.id.wv_faqs)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<p><b>" + main.getString(R.string.question1) + "</b></p>"));
        assertTrue(page.contains("<p>" + main.getString(R.string.answer11) + "</p>"));
        assertTrue(page.contains("<h2>" + main.getString(R.string.refunds) + "</h2>"));
        // Each question with its answer under Returns, Refunds and Referral speaks of that heading
        for (int heading : new int[]{R.string.returns, R.string.refunds, R.string.referral}) {
            // Splitting on the next h2 keeps only this heading's section, and keeps the whole tail
            // when no heading follows.
            String section = page.split("<h2>" + main.getString(heading) + "</h2>")[1].split("<h2>")[0];
            // Only the first six letters are matched, so a heading such as Returns gives "return",
            // which also matches "returned".
            String topic = main.getString(heading).toLowerCase().substring(0, 6);
            for (String question : section.split("<p><b>")) {
                // A piece that opens with hr skips the topic check. Every other piece, a question
                // with its answer, must name the topic, and the piece itself is the failure
                // message.
                assertTrue(question, question.startsWith("<hr>") || question.toLowerCase().contains(topic));
            }
        }
    }

    @Test
    public void trainingVideosScreenShowsAnEmptyList() {
        MainActivity.showFragment(new TrainingVideosFragment());
        // Idling the main looper runs the pending fragment transaction before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof TrainingVideosFragment);
        RecyclerView list = root.findViewById(R.id.rcvTrainingVideos);
        assertTrue(list.isShown());
        // With no adapter set, the list has no rows.
        assertNull(list.getAdapter());
        assertEquals(0, list.getChildCount());
    }
}
