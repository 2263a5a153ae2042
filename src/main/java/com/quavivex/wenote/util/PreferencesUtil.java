/*
 * Typed access to one private SharedPreferences file. put chooses the setter from the runtime type
 * of the value, and get chooses the getter from the type of the default. A key must therefore be
 * read with a default of the same type it was written with; otherwise the SharedPreferences getter
 * throws ClassCastException. Each write is committed synchronously before the method returns.
 */
package com.quavivex.wenote.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferencesUtil {

    public static final String FILE_NAME = "we_care_sp";

    public static final String KEY_EDITING_NOTE = "key_editing_note";
    public static final String KEY_ASSESSMENT = "key_assessment";

    /**
     * A value that is not a Boolean, Float, Integer or Long goes to putString, so it must be a
     * String; a Double, for example, fails the cast with ClassCastException.
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, (String)object);
        }


        // commit writes to storage on the calling thread before returning.
        editor.commit();
    }

    /**
     * Returns null without reading anything when defaultObject is null or of a type not listed.
     * Example: get(ctx, KEY_ASSESSMENT, 0) returns the stored Integer, or 0 when the key is
     * absent.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        }

        return null;
    }

    public static void remove(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public static Map<String,?> getAll(Context context){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * Removes every key in this file, including the ones named by the constants above.
     */
    public static void clearAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }
}
