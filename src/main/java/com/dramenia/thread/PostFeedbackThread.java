/*
 * Sends one feedback JSON object to the feedback server on its own thread, then records the
 * outcome on that object and in storage and announces it with a broadcast. The constructor marks
 * the object as sending before the thread starts. run posts only when the type is new_feedback;
 * for any other type, or if posting or parsing throws, the response stays null and
 * FeedbackUtils.isSuccess decides the branch.
 */
package com.dramenia.thread;

import android.content.Context;
import android.content.Intent;

import com.dramenia.util.FeedbackNetwork;
import com.dramenia.util.FeedbackStorage;
import com.dramenia.util.FeedbackUtils;

import org.json.JSONObject;

/**
 * Posts a new feedback and broadcasts whether it succeeded.
 */
public class PostFeedbackThread extends Thread {
    Context  context;
    int attempts ;
    int maxAttempts;
    String feedbackType;
    String result;
    JSONObject feedbackData;
    static String TAG = "PostFeedbackThread";

    public PostFeedbackThread(JSONObject feedbackData, Context context) {
        FeedbackUtils.markSending(feedbackData);
        this.feedbackData = feedbackData;
        this.context = context;
    }

    @Override
    public void run() {
        String result;
        JSONObject json = null;
        Intent intent = new Intent().setAction("postFeedbackFinished");
        // Setting the package limits delivery of the result broadcast to receivers in this app.
        intent.setPackage(context.getPackageName());
        try {
            if("new_feedback".equals(feedbackData.optString("type"))){
                result = FeedbackNetwork.post(feedbackData,"http://feedback.example/feedback/feedbacks","feedback");
                intent.putExtra("type","feedback");
                json = new JSONObject(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sequence_num = FeedbackUtils.getString(feedbackData,"sequence_num");
        // The sequence number is saved under "temp" on both outcomes, before success is checked.
        FeedbackStorage.saveString(context,"temp",sequence_num);

        if (FeedbackUtils.isSuccess(json)) {
            String feedback_id = FeedbackUtils.getString(json,"feedback_id");
            FeedbackUtils.markSent(feedbackData);
            FeedbackUtils.putString(feedbackData,"feedback_id",feedback_id);
            FeedbackStorage.saveFeedback(context, feedbackData);
            intent.putExtra("PostFeedbackBroadcast", "succeed");
            intent.putExtra("feedback_id",feedback_id);

        } else {
            FeedbackUtils.markFailed(feedbackData);
            FeedbackStorage.saveFailedFeedback(context,feedbackData);
            // On failure the receiver gets the sequence number, not a feedback_id, to tell which
            // entry failed.
            intent.putExtra("sequence_num", sequence_num);
            intent.putExtra("PostFeedbackBroadcast", "fail");
        }
        context.sendBroadcast(intent);
    }
}
