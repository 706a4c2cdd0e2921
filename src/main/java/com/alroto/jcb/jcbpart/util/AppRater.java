/*
 * Counts app launches in a preferences file and offers a store rating dialog once the app has been
 * launched at least three times and three days have passed since the first launch. appLaunched
 * must run before showRateDialog, because it sets the static package name that the rate button
 * uses. Only the dialog's thanks option stops future prompts.
 */
package com.alroto.jcb.jcbpart.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jcb.genuineparts.R;

public class AppRater {

    private static String packageName;
    private static String appName;

    /**
     * The app has been launched, increase launch count and show prompt if needed
     *
     * @param context Application Context
     */
    public static void appLaunched(Context context) {
        appName = context.getString(R.string.app_name);
        packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);

        // Set by the thanks button; once true, counting stops for good.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch was recorded, so this launch starts the three-day wait.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Check if app launched at least three times and three days after the first launch
        if (launch_count >= 3) {
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, three days, which fits in an int without
            // overflow.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (3 * 24 * 60 * 60 * 1000)) {
                showRateDialog(context, editor);
            }
        }

        // This commit runs after the dialog is shown, so the count and first-launch time are saved
        // while the dialog is open. Remind later and rate only dismiss, so the prompt returns on
        // the next qualifying launch.
        editor.commit();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_app);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvRate = (TextView) dialog.findViewById(R.id.tv_rate);
        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                dialog.dismiss();
            }
        });

        TextView tvRemindLater = (TextView) dialog.findViewById(R.id.tv_remind_later);
        tvRemindLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView tvThanks = (TextView) dialog.findViewById(R.id.tv_thanks);
        tvThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes through the same editor appLaunched created, and commits here because the
                // commit in appLaunched has already run.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
