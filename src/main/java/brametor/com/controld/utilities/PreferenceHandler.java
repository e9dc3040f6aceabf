/*
 * Wraps one private SharedPreferences file so the screens can read and write values by key, with a
 * default for a missing key. Each call looks the file up again through the given Context. Writes
 * use apply, which updates the in-memory values at once, so a read right after a write sees it,
 * and saves to disk in the background.
 */
package brametor.com.controld.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's saved values, all in one SharedPreferences file.
 */
public class PreferenceHandler {

    private static final String PREFERENCE_FILE = "controld_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void writeString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
