/*
 * Shows a static FAQ page. onCreateView builds an HTML document from string resources, grouping
 * eleven question-and-answer pairs under four headings, and loads it into a WebView. The text
 * comes only from resources, so it follows the device's locale. One instance is reused through
 * getInstance.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.modal.PartGroup;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

public class FaqFragment extends Fragment {

    private static String TAG = FaqFragment.class.getSimpleName();


    private static FaqFragment instance = null;
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static FaqFragment getInstance() {
        if (instance==null) {
            instance = new FaqFragment();
        }
        return instance;
    }

	LoadingDialog loadingDialog = null;
	PartGroup faqData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_faqs, container, false);

		WebView webview = (WebView) rootView.findViewById(R.id.wv_faqs);

		// Each section is an h2 heading and a rule, followed by bold question paragraphs and plain
		// answer paragraphs. The four sections hold six, three, one and one pairs. Resource
		// strings are inserted without escaping, so any markup they contain is rendered.
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		// The inline style justifies the text and sets a light grey background and a 10pt font for
		// the whole page.
		sb.append("<body style=\"text-align:justify; background-color:#F2F2F2; font-size:10pt;\">");

		sb.append("<h2>"+getString(R.string.general)+"</h2>");
		sb.append("<hr>");
		sb.append("<p><b>"+getString(R.string.question1)+"</b></p>");
		sb.append("<p>"+getString(R.string.answer1)+"</p>");
		sb.append("<p><b>"+getString(R.string.question2)+"</b></p>");
		sb.append("<p>"+getString(R.string.answer2)+"</p>");
		sb.append("<p><b>"+getString(R.string.question3)+"</b></p>");
		sb.append("<p>"+getString(R.string.answer3)+"</p>");
		sb.append("<p><b>"+getString(R.string.question4)+"</b></p>");
		sb.append("<p>"+getString(R.string.answer4)+"</p>");
		sb.append("<p><b>"+getString(R.string.question5)+"</b></p>");
		sb.append("<p>"+getString(R.string.answer5)+"</p>");
		sb.append("<p><b>"+getString(R.string.question6)+"</b></p>");
		sb.append("<p>"+getString(R.string.answer6)+"</p>");

		sb.append("<h2>"+getString(R.string.returns)+"</h2>");
		sb.append("<hr>");
		sb.append("<p><b>"+getString(R.string.question7)+"</b></p>");
		sb.append("<p>"+getString(R.string.answer7)+"</p>");
		sb.append("<p><b>"+getString(R.string.question8)+"</b></p>");
		sb.append("<p>"+getString(R.string.answer8)+"</p>");
		sb.append("<p><b>"+getString(R.string.question9)+"</b></p>");
		sb.append("<p>"+getString(R.string.answer9)+"</p>");

		sb.append("<h2>"+getString(R.string.refunds)+"</h2>");
		sb.append("<hr>");
		sb.append("<p><b>"+getString(R.string.question10)+"</b></p>");
		sb.append("<p>"+getString(R.string.answer10)+"</p>");

		sb.append("<h2>"+getString(R.string.referral)+"</h2>");
		sb.append("<hr>");
		sb.append("<p><b>"+getString(R.string.question11)+"</b></p>");
		sb.append("<p>"+getString(R.string.answer11)+"</p>");

		sb.append("</body>");
		sb.append("</Html>");

		// The asset base URL makes relative links or images in the strings resolve against the
		// app's assets folder. The last argument, the history URL, is empty.
		webview.loadDataWithBaseURL("file:///android_asset/",sb.toString(),
				"text/html", "utf-8", "");
		return rootView;
    }
}
