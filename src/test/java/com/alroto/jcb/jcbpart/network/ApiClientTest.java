/*
 * Tests ApiClient against the test server. Each request is posted to a service endpoint, and the
 * single listener callback it triggers is recorded as a string. Replies are sorted by status into
 * session expired, failure, success or info (for an unreachable server). A call that needs a token
 * only succeeds after the login reply's AuthToken has been saved in PrefsManager, which shows that
 * the saved token is sent with later requests.
 */
package com.alroto.jcb.jcbpart.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alroto.jcb.jcbpart.ServerTest;
import com.alroto.jcb.jcbpart.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Server calls (B13): the request goes encrypted with the common fields, the reply comes back decrypted and routed. */
public class ApiClientTest extends ServerTest {
    /**
     * Each callback appends its name and message here; send clears it before every request.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Records the callback and its text as one string, so a test can compare the whole outcome in
     * one assertEquals.
     */
    private final ResponseListener<String> listener = new ResponseListener<String>() {
        @Override
        public void onSessionExpired(String message) {
            calls.add("onSessionExpired " + message);
        }

        @Override
        public void onInfo(String message) {
            calls.add("onInfo " + message);
        }

        @Override
        public void onFailure(String error) {
            calls.add("onFailure " + error);
        }

        @Override
        public void onSuccess(String response) {
            calls.add("onSuccess " + response);
        }
    };

    /** Sends as the screens do and returns the one listener call it brought. */
    private String send(String endpoint, JSONObject request) {
        calls.clear();
        ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://shop.example/eCom_API_V2/Service1.svc/" + endpoint,
                request, listener, false);
        waitForServer();
        // Exactly one callback must arrive per request; if not, the message lists every recorded
        // call.
        assertEquals(calls.toString(), 1, calls.size());
        return calls.get(0);
    }

    @Test
    public void repliesAreRoutedByStatusCodeAndTheSavedTokenGoesWithEveryRequest() throws Exception {
        // No token has been saved yet, so the referral call ends in the session expired callback.
        assertEquals("onSessionExpired Your session has expired. Please log in again.", send("GetUserReferralCode", null));
        assertEquals("onFailure Invalid user name or password",
                send("ValidateLogins", new JSONObject().put("UName", "demo").put("Password", "wrong")));

        String login = send("ValidateLogins", new JSONObject().put("UName", "demo").put("Password", "Demo@1234"));
        assertTrue(login, login.startsWith("onSuccess {"));
        JSONObject reply = new JSONObject(login.substring("onSuccess ".length()));
        // Saving the token from the login reply is what lets the next referral call succeed.
        PrefsManager.getInstance().putString(PrefsManager.PrefKey.AUTH_TOKEN,
                reply.getJSONArray("StatusData").getJSONObject(0).getString("AuthToken"));

        String referral = send("GetUserReferralCode", null);
        assertTrue(referral, referral.startsWith("onSuccess {") && referral.contains("\"ReferralCode\""));
    }

    @Test
    public void anUnreachableServerIsReportedAsInfo() {
        // With the server stopped the request cannot connect, and that is reported through onInfo,
        // not onFailure.
        server.stop();

        assertEquals("onInfo Please check your internet connection", send("GetVersion", null));
    }
}
