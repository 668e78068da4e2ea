/*
 * Wraps the app's default SharedPreferences for string and int values under caller-chosen keys,
 * reports whether a network is connected, and tests whether an EditText holds only whitespace.
 * Each instance reads the same default preferences, so values saved through one Utils are seen by
 * any other.
 */
package com.melsarix.freeapps.kahani.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;

/**
 * Preferences, connectivity and form helpers shared by the screens.
 */
public class Utils {

    Context context;
    SharedPreferences preferences;

    public Utils(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void savePreferences(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk later, so a load
        // right after a save already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String loadPreferences(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void saveIntPreferences(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int loadIntPreferences(String key) {
        // A missing key reads as 0, so callers cannot tell an unset value from a stored 0.
        return preferences.getInt(key, 0);
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and counts as offline, as does a network that exists but is
        // not connected.
        return info != null && info.isConnected();
    }

    public static boolean isEditTextEmpty(EditText editText) {
        // Because of trim, text made only of spaces or newlines counts as empty.
        return editText.getText().toString().trim().length() == 0;
    }
}
