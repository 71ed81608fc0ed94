/*
 * Shared helpers for the app's loopj AsyncHttpClient requests. Two methods configure a client
 * before a request and one fetches lookup data and caches it in Hawk storage. Callers create the
 * client and params, call a setup method, then send the request themselves.
 */
package com.lanlador.khudarjidriver.api;

import android.content.Context;

import com.lanlador.khudarjidriver.tools.utils.LocaleUtils;
import com.lanlador.khudarjidriver.tools.utils.MyLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRepeatedRequest {

    /**
     * Despite its name, this puts lang into the request parameters rather than into a header.
     */
    public static void setUpRequestHeader(Context context, AsyncHttpClient client, RequestParams params) {

        params.put("lang", LocaleUtils.getLanguage(context));
        // Allows one retry, with a 15 000 ms timeout.
        client.setMaxRetriesAndTimeout(1, 15 * 1000);
    }

    public static void setUpAuthorizationRequestHeader(Context context, AsyncHttpClient client) {
        client.addHeader("Content-Type", APIConstants.Content_Type);
        // Reads the value saved under access_token in Hawk, so a token must be stored before this
        // runs. The value is sent as stored, without any prefix added here.
        client.addHeader("Authorization", Hawk.get("access_token").toString());
        client.addHeader("lang", LocaleUtils.getLanguage(context));
        client.setMaxRetriesAndTimeout(1, 15 * 1000);
        MyLog.debug("lang", LocaleUtils.getLanguage(context));
    }

    /**
     * Sends a GET with no extra headers and returns at once; the handler receives the result
     * later.
     */
    public static void getLookUpData() {
        String url = APIConstants.navbar_settings;
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(url,  new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MyLog.debug("lookupData", response.toString());
                try {
                    // Only a response whose status field is true replaces the cached lookupData. A
                    // missing status or data key throws JSONException, which is caught with no
                    // action, so the previous cache stays.
                    if (response.getBoolean("status")) {
                        Hawk.put("lookupData", response.getString("data"));
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure is only logged, and nothing is written to Hawk.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("lookupData", throwable + "eeeeee");
            }
        });
    }

}
