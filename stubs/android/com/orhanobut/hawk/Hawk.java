/*
 * Stand-in for the Hawk key-value store (com.orhanobut:hawk), which no registry here serves.
 * Only what the app calls: init(context).build(), put and get. Each value is kept in the app's
 * SharedPreferences as its class name and its JSON, and read back as that class.
 */
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public final class Hawk {

    private static SharedPreferences preferences;
    private static final Gson gson = new Gson();

    private Hawk() {
    }

    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static <T> boolean put(String key, T value) {
        String stored = value.getClass().getName() + "\n" + gson.toJson(value);
        return preferences.edit().putString(key, stored).commit();
    }

    /**
     * The value put under key, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        int split = stored.indexOf('\n');
        try {
            return (T) gson.fromJson(stored.substring(split + 1), Class.forName(stored.substring(0, split)));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public void build() {
            preferences = context.getSharedPreferences("Hawk2", Context.MODE_PRIVATE);
        }
    }
}
