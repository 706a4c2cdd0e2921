/*
 * Runs the launch sequence: a version check first, then cached home data and routing to the next
 * screen, all driven by stored preferences. onCreate sends the version request, whose success
 * handler either shows a blocking update dialog or calls startAppFlow. With a stored auth token,
 * startAppFlow fetches language categories and home data, and routing waits for the home page
 * success handler, which first saves each parsed section into PrefsManager. Without a token it
 * routes at once. navigateAfterSplash picks language selection, login or main screen and finishes
 * this activity. Failures show an alert, and for the two data requests also a retry control.
 */
package com.alroto.jcb.jcbpart.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.util.DeviceUtils;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.json.ResponseParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Shows a Splash Screen, checks the app version and then navigates to the next screen.
 */
public class SplashActivity extends Activity implements EasyPermissions.PermissionCallbacks  {

    private final long splashDelayMillis = 3_000;  // 3 second
    private final int permissionRequestCode=2000;

    /**
     * Holds the latest update dialog so the cancel listener can dismiss it; showUpdateDialog
     * replaces it on each call.
     */
    Dialog updateDialog=null;


    final String[] externalStorage = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a Facebook app event each time the activity is created, before any layout work.
        AppEventsLogger.newLogger(this).logEvent("Its Working");
        AppUtils.toggleImmersiveMode(this);
        setContentView(R.layout.activity_splash);
       // In onCreate the version check is the first network step; the data requests and navigation
       // that follow it start from its success handler.
       checkAppVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this screen as the current activity in the App singleton on every resume,
        // including returns from other screens.
        App.getInstance().setActivity(this);
        AppUtils.logMessage("onResume");

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AppUtils.logMessage("onPostCreate");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Start of app flow.
     */
    private void startAppFlow(){
        if(PrefsManager.getInstance().contains(PrefsManager.PrefKey.AUTH_TOKEN)){
            // Nothing here waits for the categories response; only the home page handler goes on
            // to navigateAfterSplash.
            fetchLanguageCategories();
        fetchHomePage();
        }else{
            navigateAfterSplash();
        }

    }



    /**
     * Routes by stored preferences: no SELECTED_LANG goes to SelectLanguageActivity; with a
     * language, an emulator stops at a dialog, REGISTERED_USER true goes to MainActivity and
     * anything else to LoginActivity. Example: language set, real device, REGISTERED_USER false
     * gives LoginActivity.
     */
    private void navigateAfterSplash() {

        if (PrefsManager.getInstance().contains(PrefsManager.PrefKey.SELECTED_LANG)) {

            if (DeviceUtils.isEmulator()) {
                showVirtualDeviceDialog();
                // Returning here skips finish(), so the splash stays open under the dialog until
                // its OK button closes it.
                return;
            }

            if (PrefsManager.getInstance().getBoolean(PrefsManager.PrefKey.REGISTERED_USER)) {
                startActivity(new Intent(SplashActivity.this,MainActivity.class));
            } else {
                startActivity(new Intent(SplashActivity.this,LoginActivity.class));
            }
        }else {
            startActivity(new Intent(SplashActivity.this,SelectLanguageActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }


    /**
     * Posts the stored SELECTED_LANG as Language and caches the raw response under
     * SHOP_BY_CATEGORIES. It never navigates, and its errors show an alert plus the retry control,
     * which re-fetches home data rather than categories.
     */
    public void fetchLanguageCategories() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Language",PrefsManager.getInstance().getString(PrefsManager.PrefKey.SELECTED_LANG));

            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://shop.example/eCom_API_V2/Service1.svc/ShowLanguageWiseCategory",
                    jsonObject, new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            // Only makes sure the session dialog is showing. The stored data
                            // arrives through onSuccess.
                            onCategoriesSessionExpired((String) response);
                        }

                        @Override
                        public void onInfo(Object info) {
                            // Info responses are treated exactly like failures: an alert plus the
                            // retry control.
                            onCategoriesFailure((String) info);
                        }

                        @Override
                        public void onFailure(Object error) {
                            onCategoriesError((String) error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            // Each callback casts its payload to String, so the listener must
                            // receive strings here or a ClassCastException is thrown.
                            onCategoriesLoaded((String) response);
                        }

                        public void onCategoriesLoaded(String response) {
                            // Stored unparsed, unlike the home page sections, so readers of
                            // SHOP_BY_CATEGORIES get the whole response body.
                            PrefsManager.getInstance().putString(PrefsManager.PrefKey.SHOP_BY_CATEGORIES, response);

                        }

                        public void onCategoriesError(String error) {
                            AppUtils.showAlertDialog(SplashActivity.this, "Error", error);
                            showRetryButton();
                        }

                        public void onCategoriesFailure(String failure) {
                            AppUtils.showAlertDialog(SplashActivity.this, "Error", failure);
                            showRetryButton();
                        }

                        public void onCategoriesSessionExpired(String message) {
                            SessionManager sessionManager=SessionManager.getInstance(SplashActivity.this);
                            if(!sessionManager.isShowing()){
                                sessionManager.show();
                            }
                        }

                    }, false);
        } catch (Exception e) {
            // Catches failures from building the JSON body or sending the request; these are only
            // logged, with no retry control and no navigation.
            AppLogger.logError(e);
        }
    }

    /**
     * Requests page 1 of the home data; when an auth token is stored, its success is the only
     * point where the splash moves on to the next screen.
     */
    public void fetchHomePage() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("PageIndex", "1");

            // In this listener, data arrives through onSuccess and onSessionExpired only shows the
            // session dialog.
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://shop.example/eCom_API_V2/Service1.svc/HomePageSplash", jsonObject, new ResponseListener() {
                @Override
                public void onSessionExpired(Object response) {
                    onHomeSessionExpired((String) response);
                }

                @Override
                public void onInfo(Object info) {
                    onHomeFailure((String) info);
                }

                @Override
                public void onFailure(Object error) {
                    onHomeError((String) error);
                }

                @Override
                public void onSuccess(Object response) {
                    onHomeDataLoaded((String) response);
                }

                public void onHomeDataLoaded(String response) {
                    // All five sections are parsed from the same response and stored under
                    // separate keys before navigateAfterSplash runs.
                    String mainSliders = ResponseParser.parseCategoryData(response);
                    PrefsManager.getInstance().putString(PrefsManager.PrefKey.CATEGORIES, mainSliders);

                    String dealOfDay = ResponseParser.parseDealOfTheDayData(response);
                    PrefsManager.getInstance().putString(PrefsManager.PrefKey.DEAL_OF_DAY, dealOfDay);

                    String todaysDeal = ResponseParser.parseTodaysOfferData(response);
                    PrefsManager.getInstance().putString(PrefsManager.PrefKey.TODAYS_DEAL, todaysDeal);

                    String genuinePartBanner = ResponseParser.parseGenuinePartsData(response);
                    PrefsManager.getInstance().putString(PrefsManager.PrefKey.GENUINE_PART_BANNER, genuinePartBanner);

                    String whatsNew = ResponseParser.parseWhatsNewData(response);
                    PrefsManager.getInstance().putString(PrefsManager.PrefKey.WHATS_NEW, whatsNew);

                    navigateAfterSplash();
                }

                public void onHomeError(String error) {
                    AppUtils.showAlertDialog(SplashActivity.this, "Error", error);
                    showRetryButton();
                }

                public void onHomeFailure(String failure) {
                    AppUtils.showAlertDialog(SplashActivity.this, "Error", failure);
                    showRetryButton();
                }

                public void onHomeSessionExpired(String message) {
                    SessionManager sessionManager=SessionManager.getInstance(SplashActivity.this);

                    if (!sessionManager.isShowing()) {
                        sessionManager.show();
                    }
                }
            }, false);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Shows Retry Button used to retry to fetch Home Data.
     */
    private void showRetryButton() {
        // The views come from activity_splash, so this must run after setContentView; they are
        // looked up again on every call.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final TextView retryView = (TextView) findViewById(R.id.tv_retry);
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);

        // Each call sets a fresh listener that replaces any earlier one, so repeated failures
        // never stack retries.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry always re-runs the home page request, even when the categories request was
                // the one that failed; categories are not requested again.
                fetchHomePage();
                progressBar.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the retry text's layout space while the new
                // request runs.
                retryView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows Dialog if app is executed inside Virtual Device.
     */
    private void showVirtualDeviceDialog() {
        // Failures while building the dialog, such as a missing view, are only logged, leaving the
        // splash open without a dialog.
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_virtual_device);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Not cancelable, so Back and outside touches cannot close it; only OK does.
            dialog.setCancelable(false);

            TextView okayView = (TextView) dialog.findViewById(R.id.tv_ok);

            okayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    SplashActivity.this.finish();
                    // finish() does not stop this listener, so clearKeepLanguage still runs after
                    // the activity is asked to close.
                    PrefsManager.getInstance().clearKeepLanguage();
                }
            });

            dialog.show();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }


    @AfterPermissionGranted(permissionRequestCode)
    private void requestPermission(){
        if (EasyPermissions.hasPermissions(this, externalStorage)) {
            // Have permission, do the thing!
            startAppFlow();
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_ask_again),
                    permissionRequestCode, externalStorage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //   forward results to eazyPermission library to handle callbacks
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        startAppFlow();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Logs the request code and the count of denied permissions, e.g.
        // "onPermissionsDenied:2000:1".
        Log.d("Splash", "onPermissionsDenied:" + requestCode + ":" + perms.size());


        // permission is denied (and never ask again is  checked)
        // shoe dialog with grant button to call settings

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts an empty JSON body. Only onVersionLoaded can start the app flow; the error, info and
     * session expired paths show a dialog and leave the splash where it is.
     */
    private void checkAppVersion() {
        JSONObject jsonObject = new JSONObject();

        try {
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://shop.example/eCom_API_V2/Service1.svc/GetVersion", jsonObject, new ResponseListener() {
                @Override
                public void onSessionExpired(Object response) {
                    onVersionSessionExpired((String) response);
                }

                @Override
                public void onInfo(Object info) {
                    onVersionFailure((String) info);
                }

                @Override
                public void onFailure(Object error) {
                    onVersionError((String) error);
                }

                @Override
                public void onSuccess(Object response) {
                    onVersionLoaded((String) response);
                }

                public void onVersionLoaded(String response) {
                    try {
                        // The parsed map is read for "Version" as an integer string and for
                        // "Message" as the update dialog text.
                        HashMap<String, String> updateMap = ResponseParser.parseAndroidVersionInfo(response);
                        if(updateMap==null)
                        {
                            startAppFlow();
                        }
                        // 16 is the version of this build; a newer server version asks for an update
                        if (updateMap != null &&!updateMap.isEmpty() && 16 >= Integer.parseInt(updateMap.get("Version"))) {
                            startAppFlow();
                        } else {
                            String message = updateMap.get("Message");
                            showUpdateDialog(message);

                        }
                    } catch (Exception e) {
                        AppLogger.logError(e);
                    }
                }

                public void onVersionError(String error) {
                    // Unlike the two data requests, version errors show no retry control.
                    AppUtils.showAlertDialog(SplashActivity.this, "Error", error);
                }

                public void onVersionFailure(String failure) {
                    AppUtils.showAlertDialog(SplashActivity.this, "Error", failure);
                }

                public void onVersionSessionExpired(String message) {
                    SessionManager sessionManager=SessionManager.getInstance(SplashActivity.this);
                    if(!sessionManager.isShowing()){
                        sessionManager.show();
                    }
                }
            }, false);
        } catch (Exception e) {
            // Reached only when sending the request throws; the user then gets both a toast and an
            // alert with the exception message.
            AppLogger.logError(e);
            AppUtils.showToast(SplashActivity.this, getString(R.string.internal_server_error));
            AppUtils.showAlertDialog(this, "Error", e.getMessage().toString());
        }
    }

    /**
     * Builds a non-cancelable dialog showing the server message with two choices. The update
     * choice never dismisses it, so it is still in front when the user comes back from the store.
     */
    private void showUpdateDialog(String message) {

            updateDialog = new Dialog(this);
            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateDialog.setContentView(R.layout.dialog_update_app);
            updateDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            updateDialog.setCancelable(false);
        TextView messageView = (TextView) updateDialog.findViewById(R.id.tv_message);
        messageView.setText(message);

        TextView cancelView= (TextView)updateDialog.findViewById(R.id.tv_cancel);
            TextView updateAppView=(TextView)updateDialog.findViewById(R.id.tv_update_app);


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining the update closes the dialog and the splash, so the launch ends
                // without reaching the app flow.
                updateDialog.dismiss();
                SplashActivity.this.finish();
            }
        });

        updateAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store listing for this app's own package through a market: URI.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
            }
        });



                updateDialog.show();

    }

}
