/*
 * Wraps one SharedPreferences file behind the typed keys in PrefKey and is created lazily from the
 * context App holds. Every write commits synchronously and returns whether it succeeded, and reads
 * return null, a given default or false when a key is absent.
 */
package com.alroto.jcb.jcbpart.util;

import android.content.SharedPreferences;

import com.alroto.jcb.jcbpart.modal.App;

public class PrefsManager {
    private static PrefsManager instance = null;
    private static SharedPreferences preferences = null;

    private PrefsManager() {
        // App must be initialized before the first getInstance call.
        preferences = App.getInstance().getContext().getSharedPreferences("", 0);
    }

    public static synchronized PrefsManager getInstance() {

        if (instance == null) {
            instance = new PrefsManager();
        }

        return instance;
    }

    public boolean contains(PrefKey key) {
        return preferences.contains(key.getValue());
    }

    public boolean putString(PrefKey key, String value) {
        return preferences.edit().putString(key.getValue(), value).commit();
    }

    public boolean putBoolean(PrefKey key, boolean flag) {
        return preferences.edit().putBoolean(key.getValue(), flag).commit();
    }

    public String getString(PrefKey key) {
        String value = null;
        // The result is null, not an empty string, when the key was never written, so callers can
        // tell missing from empty.
        if (preferences.contains(key.getValue())) {
            value = preferences.getString(key.getValue(), "");
        }
        return value;
    }

    public String getString(PrefKey key, String defaultValue) {
        String value = defaultValue;
        // defaultValue is returned when the key is absent and is also passed to the lookup itself.
        if (preferences.contains(key.getValue())) {
            value = preferences.getString(key.getValue(), defaultValue);
        }
        return value;
    }

    public boolean getBoolean(PrefKey key) {
        boolean flag = false;
        if (preferences.contains(key.getValue())) {
            flag = preferences.getBoolean(key.getValue(), false);
        }
        return flag;
    }

    public boolean clearKeepLanguage() {
        // The language is read before clearing so it survives. If none was stored, putString with
        // null removes the key, leaving it absent as before. The result reports only the clear,
        // not the rewrite.
        String lang = getString(PrefKey.SELECTED_LANG);
        boolean success  = preferences.edit().clear().commit();
        putString(PrefKey.SELECTED_LANG, lang);
        return success;
    }

    /**
     * Each key maps to the name stored in the file, so changing a value leaves data saved under
     * the old name unreachable.
     */
    public enum PrefKey {

        JCB_USER(""),
        GUEST_USER("guest_user"),
        FIRST_TIME_USER("first_time"),
        REGISTERED_USER("registered"),
        USER_DETAILS("user_details"),
        SKIPPED_REGISTRATION("is_skipped_registration"),
        DEVICE_INFO("device_information"),
        DEVICE_LATITUDE("device_latitude"),
        DEVICE_LONGITUDE("device_longitude"),
        CATEGORIES("categories"),
        SHOP_BY_CATEGORIES("shop_categories"),
        IS_JFC_MEMBER("IS_JFC_MEMBER"),
        WHATS_NEW("whats_new"),
        DEAL_OF_DAY("deal_of_day"),
        GENUINE_PART_BANNER("genuine_part_banner"),
        RECENTLY_VISITED("recenlty_visited"),
        TODAYS_DEAL("todays_deal"),
        SELECTED_LANG("lang"),
        IS_ROOTED_ALERT_SHOWN("rooted_alert"),
        AUTH_TOKEN("auth_token"),
        REFERRAL("referral"),
        GST_NUMBER("gst_number");

        private final String value;

        PrefKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
