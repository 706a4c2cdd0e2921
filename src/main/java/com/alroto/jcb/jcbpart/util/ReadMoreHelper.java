/*
 * Collapses a TextView to a set number of lines with a clickable toggle word appended, and expands
 * it again on click. setReadMore saves the full text in the view's tag, then waits for the next
 * layout pass so line ends are known before cutting. buildSpannable makes the toggle word
 * clickable, and its click restores the tagged text and calls setReadMore with the opposite mode.
 * The view thus alternates between three lines with VIEW MORE and the full text with VIEW LESS.
 */
package com.alroto.jcb.jcbpart.util;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ReadMoreHelper {

    /**
     * Cuts the text after the given number of lines and appends a clickable toggle text.
     */
    public static void setReadMore(final TextView textView, final int maxLines, final String toggleText, final boolean expanded) {
        try {
            if (textView == null) {
                return;
            }
            // The full text, which the toggle restores; a reused view (details reloaded in place)
            // keeps its new text, not the first one
            textView.setTag(textView.getText());
            textView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            try {
                                // The listener is removed first so the setText calls below, which
                                // cause new layouts, do not rerun the truncation.
                                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                // Zero keeps just the first line.
                                if (maxLines == 0) {
                                    int lineEndIndex;

                                    lineEndIndex = textView.getLayout().getLineEnd(0);
                                    String text = textView.getText().subSequence(0, lineEndIndex - toggleText.length() + 1) + " " + toggleText;
                                    textView.setText(text);
                                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                                    // Html.fromHtml reparses the text, so any markup in it is
                                    // interpreted and the toggle is found in the parsed result.
                                    textView.setText(buildSpannable(Html.fromHtml(textView.getText().toString()), textView, maxLines, toggleText, expanded), TextView.BufferType.SPANNABLE);

                                } else if (maxLines > 0 && textView.getLineCount() >= maxLines) {
                                    int lineEndIndex = textView.getLayout().getLineEnd(maxLines - 1);
                                    String text = textView.getText().subSequence(0, lineEndIndex - toggleText.length() + 1) + " " + toggleText;
                                    textView.setText(text);
                                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                                    textView.setText(buildSpannable(Html.fromHtml(textView.getText().toString()), textView, maxLines, toggleText, expanded), TextView.BufferType.SPANNABLE);
                                } else {
                                    // Also taken for -1, which the VIEW LESS click passes: the
                                    // full text is kept and the toggle is added after it.
                                    int lineEndIndex = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                                    String text = textView.getText().subSequence(0, lineEndIndex) + " " + toggleText;
                                    textView.setText(text);
                                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                                    textView.setText(buildSpannable(Html.fromHtml(textView.getText().toString()), textView, lineEndIndex, toggleText, expanded), TextView.BufferType.SPANNABLE);
                                }
                            } catch (Exception ex) {
                                AppLogger.logError(ex);
                            }
                        }
                    });
        } catch (Exception e) {
            AppLogger.logError(e);
        }

    }

    public static class ToggleSpan extends ClickableSpan {

        private boolean expanded = false;

        public ToggleSpan(boolean expanded) {
            this.expanded = expanded;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The underline follows the constructor flag, and the span built in buildSpannable
            // passes false.
            ds.setUnderlineText(expanded);
            ds.setColor(Color.parseColor("#1565C0"));
        }

        @Override
        public void onClick(View widget) {
        }
    }

    private static SpannableStringBuilder buildSpannable(Spanned spannable,
                                                         final TextView textView, final int maxLines,
                                                         final String toggleText, final boolean expanded) {

        final String plainText = spannable.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(spannable);
        // Only the first occurrence of toggleText becomes clickable, so a body that already
        // contains that word gets the span there instead.
        if (plainText.contains(toggleText)) {
            ssb.setSpan(
                    new ToggleSpan(false) {

                        @Override
                        public void onClick(View widget) {

                            // Here expanded is true while the view is cut with VIEW MORE, so a
                            // click shows the full text with VIEW LESS. Otherwise the click cuts
                            // back to three lines with VIEW MORE.
                            if (expanded) {
                                // Setting the same layout params requests a new layout, which
                                // fires the listener that setReadMore adds.
                                textView.setLayoutParams(textView.getLayoutParams());
                                // The tag holds the full text, and setReadMore saves it again from
                                // this restored text, so repeated toggles keep the whole body.
                                textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                                textView.invalidate();
                                setReadMore(textView, -1, "VIEW LESS", false);
                            } else {
                                textView.setLayoutParams(textView.getLayoutParams());
                                textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                                textView.invalidate();
                                setReadMore(textView, 3, "VIEW MORE", true);
                            }
                        }
                    }, plainText.indexOf(toggleText),
                    plainText.indexOf(toggleText) + toggleText.length(), 0);

        }
        return ssb;
    }
}
