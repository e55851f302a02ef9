/*
 * Stand-in for the feedback client library's sender (outside code): posts again each stored feedback
 * whose post failed.
 */
package com.dramenia.util;

import android.content.Context;

import com.dramenia.thread.PostFeedbackThread;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class FeedbackSender {

    public static void send(Context context) {
        Map<String, ?> stored = context.getSharedPreferences(FeedbackStorage.PREFERENCES,
                Context.MODE_PRIVATE).getAll();
        for (Object value : stored.values()) {
            try {
                JSONObject feedback = new JSONObject(String.valueOf(value));
                if ("fail".equals(feedback.optString("state"))) {
                    new PostFeedbackThread(feedback, context).start();
                }
            } catch (JSONException e) {
                // not a feedback: the store also holds plain strings
            }
        }
    }
}
