/*
 * Stand-in for the feedback client library's JSON helpers (outside code). A feedback's "state" is
 * "sending", "sent" or "fail"; the server's answer is a success when it says {"success": true}.
 */
package com.dramenia.util;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackUtils {

    /** The value of key, or null when the object or the key is missing. */
    public static String getString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }

    public static void putString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void markSending(JSONObject json) {
        putString(json, "state", "sending");
    }

    public static void markSent(JSONObject json) {
        putString(json, "state", "sent");
    }

    public static void markFailed(JSONObject json) {
        putString(json, "state", "fail");
    }

    /** Whether the server's answer says the feedback was taken; null (no answer) is a failure. */
    public static boolean isSuccess(JSONObject response) {
        return response != null && response.optBoolean("success", false);
    }
}
