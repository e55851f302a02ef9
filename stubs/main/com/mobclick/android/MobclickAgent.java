/*
 * Stand-in for the analytics SDK (outside code; an analytics service is not rebuilt): it records
 * what it is told, in order, and sends nothing.
 */
package com.mobclick.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    /** What the agent was told, one line each, e.g. "event ChangePen". */
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    public static void setDefaultReportPolicy(Context context, int policy) {
        RECORDED.add("policy " + policy);
    }

    public static void onResume(Context context) {
        RECORDED.add("resume");
    }

    public static void onPause(Context context) {
        RECORDED.add("pause");
    }

    public static void onError(Context context) {
        RECORDED.add("error");
    }

    public static void onEvent(Context context, String id) {
        RECORDED.add("event " + id);
    }

    public static void onEvent(Context context, String id, String label) {
        RECORDED.add("event " + id + " " + label);
    }

    public static void onEvent(Context context, String id, int accumulation) {
        RECORDED.add("event " + id + " x" + accumulation);
    }
}
