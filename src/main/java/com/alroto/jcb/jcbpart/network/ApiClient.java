/*
 * Sends JSON requests to the server through one shared Volley queue and turns each reply into a
 * callback on a ResponseListener. sendRequest adds the session token, language and device fields,
 * has ResponseParser encrypt the object and queues it. On reply it decrypts the body and routes it
 * by its ResultCode, while transport errors are mapped by HTTP status or Volley error type to
 * user-facing strings. getInstance(Context) must run once before the no-argument getInstance, and
 * rewriteUrl can redirect every request through a system property.
 */
package com.alroto.jcb.jcbpart.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Contact;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class ApiClient {
    private static final String TAG = ApiClient.class.getName();
    private static ApiClient instance = null;
    public RequestQueue requestQueue;
    Context context;
    /**
     * Shared by every request, and replaced when the current activity changes.
     */
    LoadingDialog loadingDialog;
    final String empty = "";

    /**
     * Volley gets the application context, so the queue holds no activity, and the HurlStack
     * passes every URL through rewriteUrl before connecting.
     */
    private ApiClient(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(ApiClient::rewriteUrl));
    }

    /**
     * Only the first call's context is kept; later calls return the existing client and ignore
     * their argument.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /** Sends to the server named by the system property api.server when it is set. */
    static String rewriteUrl(String url) {
        String server = System.getProperty("api.server");
        // Only the part after the last '/' is kept, so a request ending in /GetParts goes to the
        // property value followed by GetParts, which means the value needs its own trailing slash.
        return TextUtils.isEmpty(server) ? url : server + url.substring(url.lastIndexOf('/') + 1);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            // Thrown when getInstance(Context) has not yet run, since the client cannot build its
            // queue without a context.
            throw new IllegalStateException(ApiClient.class.getSimpleName()
                    + " is not initialized, call getInstance(...) first");
        }
        return instance;
    }

    /**
     * Adds the common fields, encrypts the request, queues it and reports the decrypted result to the listener.
     */
    @SneakyThrows
    public void sendRequest(final HttpMethod method, final String url, JSONObject jsonRequest, final ResponseListener<String> listener ,boolean showLoader) {
        // The caller's own object is changed in place, and a null request gets a fresh object. If
        // no token is stored, getString returns null and org.json's put removes the key instead of
        // storing it.
        if (jsonRequest != null) {
            jsonRequest.put("AuthToken", PrefsManager.getInstance().getString(PrefsManager.PrefKey.AUTH_TOKEN));
        } else {
            jsonRequest = new JSONObject();
            jsonRequest.put("AuthToken", PrefsManager.getInstance().getString(PrefsManager.PrefKey.AUTH_TOKEN));
        }

        // Language is sent as an empty string when none is stored, so the field is always present.
        if (!TextUtils.isEmpty(PrefsManager.getInstance().getString(PrefsManager.PrefKey.SELECTED_LANG))) {
            jsonRequest.put("Language", PrefsManager.getInstance().getString(PrefsManager.PrefKey.SELECTED_LANG));
        } else {
            jsonRequest.put("Language", empty);
        }

        // Fixed build and device details, sent with every request.
        jsonRequest.put("appVersionCode", 16);
        jsonRequest.put("appVersionName", "1.1.1");
        jsonRequest.put("deviceType", "Android");
        jsonRequest.put("deviceInfo", AppUtils.getAppVersionInfo());

        // From here on only the encrypted object is logged and sent; jsonRequest itself does not
        // go over the wire.
        final JSONObject requestObject = ResponseParser.encryptPayload(jsonRequest);

        AppUtils.logMessage(TAG + " Url: " + url);
        AppUtils.logMessage(TAG + " Request: " + requestObject);

        // Both callbacks below hide the loader, so it goes away whether the call succeeds or
        // fails.
        if (showLoader) {
            showLoading();
        }

        JsonObjectRequest request = new JsonObjectRequest(method.getMethod(), url, requestObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                AppUtils.logMessage(TAG + " Response: " + response.toString());
                // An empty reply reaches no callback, though the loader has already been hidden.
                if (response.toString() != null && !TextUtils.isEmpty(response.toString())) {
                    String decryptedResponse = ResponseParser.decryptResponse(response.toString());
                    AppUtils.logMessage(decryptedResponse);
                    ResultCode responseCode = ResponseParser.parseStatusCode(decryptedResponse);

                    // SUCCESS hands on the whole decrypted text, and INVALID_AUTH_TOKEN alone goes
                    // to onSessionExpired.
                    switch (responseCode) {

                        case SUCCESS:
                            listener.onSuccess(decryptedResponse);
                            break;
                        // FAIL, DUPLICATE, NODATA, NOMOREDATA, INTERNAL_SERVER_ERROR and
                        // UNKNOWNERROR all take this same path: the decrypted text is parsed into
                        // a Contact only to read its status message for onFailure.
                        case FAIL:
                            Contact contact = ResponseParser.parseResponse(decryptedResponse);
                            listener.onFailure(contact.getStatusMessage());
                            break;
                        case DUPLICATE:
                            contact = ResponseParser.parseResponse(decryptedResponse);
                            listener.onFailure(contact.getStatusMessage());
                            break;
                        case NODATA:
                            contact = ResponseParser.parseResponse(decryptedResponse);
                            listener.onFailure(contact.getStatusMessage());
                            break;
                        case NOMOREDATA:
                            contact = ResponseParser.parseResponse(decryptedResponse);
                            listener.onFailure(contact.getStatusMessage());
                            break;
                        case INTERNAL_SERVER_ERROR:
                            contact = ResponseParser.parseResponse(decryptedResponse);
                            listener.onFailure(contact.getStatusMessage());
                            break;
                        case INVALID_AUTH_TOKEN:
                            contact = ResponseParser.parseResponse(decryptedResponse);
                            listener.onSessionExpired(contact.getStatusMessage());
                            break;
                        case UNKNOWNERROR:
                            contact = ResponseParser.parseResponse(decryptedResponse);
                            listener.onFailure(contact.getStatusMessage());
                            break;
                        default:
                            break;
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // An HTTP status is present. 200 yields the literal text Success, 400, 401, 404
                // and 405 go to onFailure, and 500, 503, 504 and any other status go to onInfo
                // with a connection or timeout message.
                if (error.networkResponse != null) {
                    final int statusCode = error.networkResponse.statusCode;
                    AppUtils.logMessage(TAG + " Url: " + url);
                    AppUtils.logMessage(TAG + " Response code: " + statusCode);
                    // The error body bytes are decoded with the platform default charset just for
                    // logging.
                    AppUtils.logMessage(TAG + " Error Message: " + new String(error.networkResponse.data));
                    switch (statusCode) {

                        case 200:
                            listener.onSuccess("Success");
                            break;
                        case 400:
                            listener.onFailure(context.getString(R.string.bat_request));
                            break;
                        case 401:
                            listener.onFailure(context.getString(R.string.no_access));
                            break;
                        case 404:
                            listener.onFailure(context.getString(R.string.resource_not_found));
                            break;
                        case 405:
                            listener.onFailure(context.getString(R.string.resource_not_found));
                            break;
                        case 500:
                            listener.onInfo(context.getString(R.string.not_able_to_connect_to_server));
                            break;
                        case 503:
                            listener.onInfo(context.getString(R.string.not_able_to_connect_to_server));
                            break;
                        case 504:
                            listener.onInfo(context.getString(R.string.request_timeout));
                            break;
                        default:
                            listener.onInfo(context.getString(R.string.not_able_to_connect_to_server_try));
                            break;
                    }
                } else {

                    // There is no HTTP reply here. NoConnectionError is checked before
                    // NetworkError because in Volley it is a subclass of NetworkError, and an
                    // error type not listed here reaches no callback.
                    if (error instanceof ServerError) {
                        listener.onInfo(context.getString(R.string.not_able_to_connect_to_server_try));
                    } else if (error instanceof AuthFailureError) {
                        listener.onInfo(context.getString(R.string.not_able_to_connect_to_server_try));
                    } else if (error instanceof ParseError) {
                        listener.onInfo(context.getString(R.string.not_able_to_connect_to_server_try));
                    } else if (error instanceof TimeoutError) {
                        listener.onInfo(context.getString(R.string.request_timeout));
                    } else if (error instanceof NoConnectionError) {
                        // A certificate path failure during the TLS handshake arrives as a
                        // NoConnectionError carrying that text, and it gets its own message
                        // instead of the connectivity one.
                        if (!TextUtils.isEmpty(error.getLocalizedMessage()) && error.getLocalizedMessage().contains("javax.net.ssl.SSLHandshakeException: java.security.cert.CertPathValidatorException")) {
                            listener.onInfo(context.getString(R.string.not_secured_connection));
                        } else {
                            listener.onInfo(context.getString(R.string.check_internet_connection));
                        }

                    } else if (error instanceof NetworkError) {
                        listener.onInfo(context.getString(R.string.not_able_to_connect_to_server_try));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // All default headers are replaced by just the JSON content type.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        // A 20 second timeout with one retry. With a backoff multiplier of 1 the retry's timeout
        // doubles, 20000 + 20000 = 40000 ms, so one request can take about a minute before the
        // error callback.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        requestQueue.add(request);
    }

    private void showLoading() {
        // A new dialog is made when none exists or the current activity has changed, so the loader
        // is not shown over a stale activity.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != App.getInstance().getActivity()) {
            loadingDialog = new LoadingDialog(App.getInstance().getActivity());
        }
        // isShowing stops concurrent requests from showing it twice. Because the dialog is shared,
        // the first reply to arrive hides it even while others are still pending.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // hide keeps the dialog object, so the next showLoading can reuse it for the same
            // activity.
            loadingDialog.hide();
        }
    }

}
