/*
 * Stand-in for the feedback client library's local store (outside code): SharedPreferences named
 * "feedback", each feedback kept as JSON text under its sequence number, its "state" telling sent
 * from failed.
 */
package com.dramenia.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class FeedbackStorage {
    public static final String PREFERENCES = "feedback";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static void saveFeedback(Context context, JSONObject feedback) {
        saveString(context, FeedbackUtils.getString(feedback, "sequence_num"), feedback.toString());
    }

    /** Kept like a sent one; its "fail" state marks it for FeedbackSender to send again. */
    public static void saveFailedFeedback(Context context, JSONObject feedback) {
        saveFeedback(context, feedback);
    }
}
