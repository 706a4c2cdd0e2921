/*
 * Shows a list of language labels. A tap sets the app's locale from the tapped position, saves the
 * code under SELECTED_LANG and then navigates. Whether the fragment has arguments decides its
 * mode. Without arguments it opens LoginActivity and finishes SelectLanguageActivity. With
 * arguments it gets a white background and black dividers, and after a choice it navigates back in
 * MainActivity, shows a toast and restarts MainActivity. On an emulator or rooted device, a
 * warning dialog may come first, and its continue button can lead to a second dialog; both
 * dialogs' exit buttons end the process.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.LoginActivity;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.activity.SelectLanguageActivity;
import com.alroto.jcb.jcbpart.adapter.LanguageAdapter;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.DeviceUtils;
import com.alroto.jcb.jcbpart.util.PrefsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SelectLanguageFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static SelectLanguageFragment instance = null;

    private View rootView;
    private ListView listView;
    private LanguageAdapter adapter;

    /**
     * Labels appear in this order, and index i must match case i in onItemClick, so reordering or
     * adding a label means changing the switch as well.
     */
    private String[] languageLabels = {"English", "\u0939\u093f\u0928\u094d\u0926\u0940", "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1",
            "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd", "\u0c24\u0c46\u0c32\u0c41\u0c17",
            "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0", "\u0b13\u0b30\u0b3f\u0b5f\u0b3e",
            "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c", "\u092e\u0930\u093e\u0920\u0940", "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02",
            "\u09ac\u09be\u0982\u09b2\u09be"};
    private List<String> languageNames = new ArrayList<>();
    private HashMap<String, String> languageMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_language, container, false);
        bindViews();
        // Arrays.asList returns a fixed-size list backed by languageLabels.
        languageNames = Arrays.asList(languageLabels);
        adapter = new LanguageAdapter(getActivity(), languageNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Arguments mark the in-app mode. Only that mode restyles the background and dividers, and
        // navigateAfterLanguage branches on the same check.
        if (getArguments() != null) {
            rootView.setBackgroundColor(getResources().getColor(R.color.white));
            listView.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
            listView.setDividerHeight(1);
        }
        return rootView;
    }

    private void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_selectLang);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The default covers any position outside 0 to 10. Example: position 3 gives "ta" and
        // position 0 gives "en".
        String code = "en";

        switch (position) {
            case 0:
                code = "en";
                break;
            case 1:
                code = "hi";
                break;
            case 2:
                code = "kn";
                break;
            case 3:
                code = "ta";
                break;
            case 4:
                code = "te";
                break;
            case 5:
                code = "gu";
                break;
            case 6:
                code = "or";
                break;
            case 7:
                code = "pu";
                break;
            case 8:
                code = "mr";
                break;
            case 9:
                code = "ml";
                break;
            case 10:
                code = "bn";
                break;
        }

        // The new locale becomes the JVM default and is written into the base context's resources.
        // Views already on screen keep their text, so the in-app path later calls restartActivity.
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());
        onConfigurationChanged(config);
        // Saved before any dialog, so the choice persists even when a warning is shown.
        // HomeFragment sends this value when it requests categories.
        PrefsManager.getInstance().putString(PrefsManager.PrefKey.SELECTED_LANG, code);
        // The warning shows only while IS_ROOTED_ALERT_SHOWN is false. showRootWarning sets that
        // flag, so later selections go straight to navigateAfterLanguage unless the flag is
        // cleared.
        if ((DeviceUtils.isEmulator(getContext()) || DeviceUtils.isRooted()) && !PrefsManager.getInstance().getBoolean(PrefsManager.PrefKey.IS_ROOTED_ALERT_SHOWN)) {
            showRootWarning();
        } else {
            navigateAfterLanguage();
        }
    }

    private void showRootWarning() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_security_warning);
        // The window size is set after setContentView, giving a full-width dialog that is only as
        // tall as its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so back and outside taps do nothing; the user must choose exit or
        // continue.
        dialog.setCancelable(false);
        TextView exitView = (TextView) dialog.findViewById(R.id.tv_exit);
        TextView continueView = (TextView) dialog.findViewById(R.id.tv_continue);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
                PrefsManager.getInstance().clearKeepLanguage();
                // Ends the process right after clearing prefs through clearKeepLanguage.
                System.exit(1);
            }
        });
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Continue checks isVirtualDevice separately from the emulator and root checks. A
                // true result leads to a dialog whose only button exits.
                if (DeviceUtils.isVirtualDevice()) {
                    showVirtualDeviceDialog();
                } else {
                    navigateAfterLanguage();
                }
            }
        });
        // The flag is saved when the dialog is built, before the user picks either button.
        PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.IS_ROOTED_ALERT_SHOWN, true);
        dialog.show();
    }

    private void navigateAfterLanguage() {
        try {
            // Casting to SelectLanguageActivity or MainActivity throws if the host is a different
            // activity; that exception is caught below and only logged.
            if (getArguments() == null) {
                startActivity(new Intent(getContext(), LoginActivity.class));
                ((SelectLanguageActivity) getActivity()).finish();
            } else {
                ((MainActivity) getActivity()).navigateBack();
                Toast.makeText(getContext(), getString(R.string.language_changed_successfully), Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).restartActivity();
            }
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * The single button dismisses the dialog, finishes the activity, calls clearKeepLanguage and
     * exits the process, so this path never reaches navigateAfterLanguage.
     */
    private void showVirtualDeviceDialog() {
        final Dialog dialog;
        try {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_virtual_device);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            TextView tvExit = (TextView) dialog.findViewById(R.id.tv_ok);

            tvExit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    getActivity().finish();
                    PrefsManager.getInstance().clearKeepLanguage();
                    System.exit(1);
                }
            });
            dialog.show();

        } catch (Exception ex) {
            AppLogger.logError(ex);
        }

    }

}
