/*
 * Reads and writes the default shared preferences, turning each resource id into its string key.
 * The put methods chain on one editor, made on first use, so several values can be written
 * together. Nothing is stored until apply() hands them over and drops the editor, and the next put
 * then starts a new one. Getters read only stored values, so a put not yet applied is invisible to
 * them.
 */
package com.app.gallerylock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preferences, keyed by the value of the string resource whose id is given. Writes
 * gather in one editor until apply().
 */
public class PrefUtils {
    private final Context context;
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PrefUtils(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * One editor is shared by every put until apply, so values from separate calls are written
     * together.
     */
    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public PrefUtils put(int key, String value) {
        edit().putString(context.getString(key), value);
        return this;
    }

    public PrefUtils put(int key, boolean value) {
        edit().putBoolean(context.getString(key), value);
        return this;
    }

    public PrefUtils put(int key, int value) {
        edit().putInt(context.getString(key), value);
        return this;
    }

    /**
     * Applying writes to memory at once and to disk in the background. With no pending put, it
     * does nothing.
     */
    public void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    /**
     * A key that was never stored gives null.
     */
    public String getString(int key) {
        return preferences.getString(context.getString(key), null);
    }

    public boolean getBoolean(int key, boolean defValue) {
        return preferences.getBoolean(context.getString(key), defValue);
    }

    public int getInteger(int key, int defValue) {
        return preferences.getInt(context.getString(key), defValue);
    }
}
