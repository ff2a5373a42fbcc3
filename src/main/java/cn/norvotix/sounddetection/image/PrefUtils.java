package cn.norvotix.sounddetection.image;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags and numbers kept in the "KSKIT" preferences, which also hold "picpath". Missing values
 * read as false and 0.
 */
public final class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("KSKIT", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }
}
