/*
 * Holds no state of its own: each helper works on its arguments plus app-wide singletons such as
 * ApiClient, PrefsManager, SessionManager and the shared SearchResultsFragment. The two network
 * helpers report through listener callbacks rather than return values, and both send session
 * expiry to showSessionExpired. searchProducts hands the raw reply to the shared
 * SearchResultsFragment, so that fragment and this class rely on the same format that
 * ResponseParser.parseParts reads.
 */
package com.alroto.jcb.jcbpart.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.fragments.SearchResultsFragment;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.PartGroup;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens: messages, logging, number and date formats, links,
 * locale, and the two server calls that have no screen of their own (search, wish-list add).
 */
public class AppUtils {
    /**
     * One tag for logMessage and logEvent, so their lines can be filtered together; logWithTag
     * uses the caller's tag instead.
     */
    private static final String TAG = "MachineStore";

    private AppUtils() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackbar(Activity activity, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // The OK button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showFieldError(EditText field, String message) {
        field.setError(message);
        field.requestFocus();
    }

    public static void logMessage(String message) {
        // String.valueOf turns a null message into the text "null", so Log.d never receives null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void logWithTag(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logEvent(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    /** A plain number with two decimals, e.g. 1234.5 gives "1234.50", which Float.parseFloat reads back. */
    public static String formatPrice(double price) {
        // Locale.US keeps '.' as the decimal separator even when the device language uses ','.
        return String.format(Locale.US, "%.2f", price);
    }

    public static String formatTwoDecimals(float value) {
        // The float is widened to double first, so 12.75f prints "12.75", and 0.1f, widened to
        // 0.100000001..., still prints "0.10".
        return formatPrice(value);
    }

    /** At least one letter and one digit; the callers check the length. */
    public static boolean isValidPassword(String password) {
        // String.matches must match the whole text, hence the leading and trailing .*: "abc1"
        // passes, while "abcd" and "1234" fail.
        return password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getFormattedDate() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    public static String getFormattedDateTime() {
        // Unlike the two formats above, this uses the device locale, so month names and AM/PM
        // follow the device language.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date());
    }

    public static String getAppVersionInfo() {
        // Describes the device and its Android release, not the app: manufacturer, model and
        // release joined into one line.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    /** The first IPv4 address of an interface that is up, or "" when there is none. */
    public static String getDeviceIpAddress(Context context) {
        try {
            // Interfaces and addresses are checked in the order the system returns them; the first
            // non-loopback IPv4 address is returned, and IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a failure to list interfaces, ends the search with "" after
            // logging; a null message logs as "null".
            logEvent(e.getMessage());
        }
        return "";
    }

    /** The list an order screen shows until its items arrive: none. */
    public static List<PartGroup> getSampleProducts() {
        return new ArrayList<>();
    }

    public static void toggleImmersiveMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // XOR flips the three flags: a window with none set gets all three, and a second call
        // clears them again.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() ^ (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    public static void openUrlInTab(Context context, String url) {
        new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url));
    }

    /** Applies the saved language to the context's resources, as choosing it did. */
    public static void applyLocale(Context context) {
        // An empty or missing saved code leaves the current locale untouched.
        String code = PrefsManager.getInstance().getString(PrefsManager.PrefKey.SELECTED_LANG);
        if (!TextUtils.isEmpty(code)) {
            Locale locale = new Locale(code);
            // Locale.setDefault changes the default for the whole process, not just this context.
            Locale.setDefault(locale);
            Configuration config = context.getResources().getConfiguration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    /** Searches the catalogue and shows the first page of results in SearchResultsFragment, or a toast when none match. */
    public static void searchProducts(final Context context, final String query) {
        try {
            JSONObject params = new JSONObject();
            params.put("SearchItem", query);
            // Always the first page; later pages are fetched by the fragment's own searchProducts
            // as the list scrolls.
            params.put("PageIndex", 1);
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/ShowSearchProduct", params, new ResponseListener() {
                @Override
                public void onSessionExpired(Object response) {
                    showSessionExpired();
                }

                @Override
                public void onInfo(Object response) {
                    showToast(context, (String) response);
                }

                @Override
                public void onFailure(Object response) {
                    showToast(context, (String) response);
                }

                @Override
                public void onSuccess(Object response) {
                    // The reply is parsed here only to test for results; the raw text is handed
                    // on, and the fragment parses it again in setupViews when it resumes.
                    if (ResponseParser.parseParts((String) response).isEmpty()) {
                        showToast(context, context.getString(R.string.no_search_data));
                        return;
                    }
                    SearchResultsFragment fragment = SearchResultsFragment.getInstance();
                    // Query and raw reply go into the shared instance before it is shown, so its
                    // resume reads both: the query fills the SearchView and drives paging.
                    fragment.setQuery(query);
                    fragment.setResultsJson((String) response);
                    MainActivity.showFragment(fragment);
                }
            }, true);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /** Adds the parts of a {"wish_list": [{UserID, PartID}, ...]} body to the user's wish list on the server. */
    public static void addToWishlistOnServer(JSONObject wishList) {
        ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.example/Shop_API_V2/Service1.svc/AddWish", wishList, new ResponseListener() {
            @Override
            public void onSessionExpired(Object response) {
                showSessionExpired();
            }

            @Override
            public void onInfo(Object response) {
                // Every outcome is only logged, so the user gets no message from this reply; the
                // calling screen shows its own toasts.
                logMessage("addToWishlistOnServer Network Error: " + response);
            }

            @Override
            public void onFailure(Object response) {
                logMessage("addToWishlistOnServer Fail: " + response);
            }

            @Override
            public void onSuccess(Object response) {
                logMessage("addToWishlistOnServer Success: " + response);
            }
        }, false);
    }

    private static void showSessionExpired() {
        SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
        // The check keeps several expired replies from stacking session dialogs.
        if (!sessionManager.isShowing()) {
            sessionManager.show();
        }
    }
}
