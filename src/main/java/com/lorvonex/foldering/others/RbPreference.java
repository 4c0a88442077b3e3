package com.lorvonex.foldering.others;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved settings, one preferences file shared by every instance. Activities create it in their
 * field initializers, before they have a base context, so the file is opened only on each read or
 * write.
 */
public class RbPreference {
    private static final String PREF_NAME = "com.lorvonex.foldering.pref";

    private final Context mContext;

    public RbPreference(Context context) {
        mContext = context;
    }

    private SharedPreferences getPref() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        getPref().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        getPref().edit().putBoolean(key, value).apply();
    }

    public String getValue(String key, String dftValue) {
        return getPref().getString(key, dftValue);
    }

    public boolean getValue(String key, boolean dftValue) {
        return getPref().getBoolean(key, dftValue);
    }
}
