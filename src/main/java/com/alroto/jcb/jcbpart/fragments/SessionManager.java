/*
 * Holds one process-wide session-expired dialog, built from the activity passed to the first
 * getInstance call. Later calls return the same object and ignore their argument. show displays
 * the dialog while that activity is not finishing; pressing OK opens login and finishes that
 * activity. If the activity is finishing, show starts login as a new cleared task, finishes the
 * activity when it is one of the listed types and shows a token-expired toast. Errors in show are
 * logged, not thrown.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.CheckoutActivity;
import com.alroto.jcb.jcbpart.activity.LoginActivity;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.activity.SelectLanguageActivity;
import com.alroto.jcb.jcbpart.activity.SplashActivity;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;

public class SessionManager {
    private static SessionManager instance = null;
    private static Dialog dialog;
    private static Activity activity;

    /**
     * activity is set only when the instance is created. If MainActivity calls first and another
     * activity calls later, the dialog and the redirect still use MainActivity.
     */
    public static SessionManager getInstance(Activity context) {
        if (instance == null) {
            instance = new SessionManager(context);
            activity = context;
        }
        return instance;
    }

    private SessionManager(final Activity context) {
        dialog = new Dialog(context);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.setContentView(R.layout.dialog_session_expired);
        // The dialog cannot be closed by the back key or an outside tap, so OK is the only way
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts login, then dismisses the dialog and finishes the activity that built it.
                context.startActivity(new Intent(context, LoginActivity.class));
                dialog.dismiss();
                context.finish();
            }
        });
    }

    public boolean isShowing() {
        return dialog == null ? false : dialog.isShowing();
    }

    public void show() {
        try {
            if (dialog != null) {
                if (activity != null && !activity.isFinishing()) {
                    dialog.show();
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK makes login the root of a fresh task,
                    // clearing the activities that were on the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    if (activity instanceof SplashActivity) {
                        ((SplashActivity)activity).finish();
                    } else if (activity instanceof MainActivity) {
                        ((MainActivity)activity).finish();
                    } else if (activity instanceof CheckoutActivity) {
                        ((CheckoutActivity)activity).finish();
                    } else if (activity instanceof SelectLanguageActivity) {
                        ((SelectLanguageActivity)activity).finish();
                    } else if (activity instanceof LoginActivity) {
                        ((LoginActivity)activity).finish();
                    }
                    AppUtils.showToast(activity, activity.getString(R.string.token_expired));
                }
            } else {
                // Thrown so the catch below logs a missing dialog.
                throw new NullPointerException();
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }
}
