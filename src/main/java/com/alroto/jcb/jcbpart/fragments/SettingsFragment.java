/*
 * Shows the settings layout through one shared fragment object, created on the first getInstance
 * call.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcb.genuineparts.R;

public class SettingsFragment extends Fragment {
    private static String logTag = SettingsFragment.class.getSimpleName();
    private static SettingsFragment instance = null;

    /**
     * Creates the fragment lazily on the first call and returns the same object to every later
     * caller.
     */
    public static SettingsFragment getInstance() {
        if (instance == null) {
            instance = new SettingsFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }
}
