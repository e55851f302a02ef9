/*
 * Stand-in for the feedback client library's message model (outside code): one message of a feedback
 * thread, read from the JSON the server or the local store gives.
 */
package com.dramenia.model;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedbackMessage {
    /** The format of the "datetime" field. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public String sequenceNum;
    /** When the message was written; null when the JSON has no readable date. */
    public Date date;

    public FeedbackMessage(JSONObject json) {
        sequenceNum = json.optString("sequence_num", null);
        String datetime = json.optString("datetime", null);
        if (datetime != null) {
            try {
                date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(datetime);
            } catch (ParseException e) {
                date = null;
            }
        }
    }
}
