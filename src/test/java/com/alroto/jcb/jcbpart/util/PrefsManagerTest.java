/*
 * Checks the payload cipher and the stored settings. A request object is encrypted under "Data",
 * the cipher text is wrapped as a reply under "Response", and decryption must give back the
 * original JSON string. The settings test stores a language, a token and a flag, then clears
 * everything except the language.
 */
package com.alroto.jcb.jcbpart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.util.PrefsManager.PrefKey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B14 and B16: the payload cipher and the stored settings. */
@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void payloadSurvivesEncryptionAndDecryption() throws Exception {
        JSONObject request = new JSONObject().put("UName", "demo").put("Language", "hi");
        String cipherText = ResponseParser.encryptPayload(request).getString("Data");
        // A plaintext value must not show in the cipher text.
        assertFalse(cipherText.contains("demo"));
        // Decryption reads the reply's "Response" field, so the cipher text is wrapped under that
        // key.
        String reply = new JSONObject().put("Response", cipherText).toString();
        assertEquals(request.toString(), ResponseParser.decryptResponse(reply));
    }

    @Test
    public void settingsAreKeptAndLogoutKeepsOnlyTheLanguage() {
        PrefsManager prefs = PrefsManager.getInstance();
        prefs.putString(PrefKey.SELECTED_LANG, "ta");
        prefs.putString(PrefKey.AUTH_TOKEN, "token");
        prefs.putBoolean(PrefKey.REGISTERED_USER, true);
        assertEquals("token", prefs.getString(PrefKey.AUTH_TOKEN));
        assertTrue(prefs.getBoolean(PrefKey.REGISTERED_USER));
        prefs.clearKeepLanguage();
        assertEquals("ta", prefs.getString(PrefKey.SELECTED_LANG));
        // After clearing, a missing string reads as null, or as the given default when one is
        // passed.
        assertNull(prefs.getString(PrefKey.AUTH_TOKEN));
        assertEquals("none", prefs.getString(PrefKey.AUTH_TOKEN, "none"));
        // A cleared boolean reads as false.
        assertFalse(prefs.getBoolean(PrefKey.REGISTERED_USER));
    }
}
