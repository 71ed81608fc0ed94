/*
 * Deserializes a JSON string into the given class using a fresh Gson per call that skips final,
 * transient and static fields.
 */
package com.lanlador.khudarjidriver.tools.transformers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public class GsonTransformer {

    private static final String TAG = "GsonTransformer";

    public static <T> T transform(String json, Class<T> clss) {
        Log.d(TAG, "transform to: " + clss.getName());
        GsonBuilder builder = new GsonBuilder();
        // This call replaces Gson's default exclusions, so transient and static must be listed
        // again to stay excluded.
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        Gson gson = builder.create();
        return gson.fromJson(json, clss);
    }

}
