/*
 * Screen that inflates the language selection layout. Each creation routes its context through
 * Calligraphy's wrapper. Each resume builds a new LoadingDialog and registers this activity as
 * current with the App singleton.
 */
package com.alroto.jcb.jcbpart.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Language selection Activity.
 */
public class SelectLanguageActivity extends AppCompatActivity {

    LoadingDialog loadingDialog;
    EditText firstEditText = null;
    EditText secondEditText = null;
    EditText thirdEditText = null;
    RadioGroup languageGroup = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
    }

    /**
     * Wrapping the base context here, before any view is inflated, is what lets Calligraphy apply
     * its font handling to this screen's views.
     */
    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new dialog is built on every resume and replaces the previous reference, so it is
        // always bound to this live activity.
        loadingDialog = new LoadingDialog(this);
        App.getInstance().setActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

}
