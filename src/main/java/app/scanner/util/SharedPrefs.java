/*
 * Static getters and setters over one private preferences file named share_pref, one pair per
 * value type. Each call looks the file up by name. Getters return the given default when the key
 * is absent. Setters use apply, which updates memory at once, writes to disk in the background and
 * reports no failure.
 */
package app.scanner.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    /**
     * Reading a key that was stored as a different type throws ClassCastException. Each key must
     * always be read with the type it was written with.
     */
    public static float getFloat(Context ctx, String key, float defaultValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public static int getInt(Context ctx, String key, int defaultValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static long getLong(Context ctx, String key, long defaultValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);
        // The default may be null, in which case a missing key returns null.
        return sharedPreferences.getString(key, defaultValue);
    }

    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * A value written here is seen by any later getter in the same process right away, even before
     * the disk write finishes.
     */
    public static void setFloat(Context ctx, String key, float value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void setInt(Context ctx, String key, int value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setLong(Context ctx, String key, long value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setString(Context ctx, String key, String value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value removes the key, so a later getString returns the default.
        editor.putString(key, value);
        editor.apply();
    }

    public static void setBoolean(Context ctx, String key, boolean value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("share_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

}
