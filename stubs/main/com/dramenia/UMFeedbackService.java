/*
 * Stand-in for the feedback client library's entry point (outside code): holds the context that the
 * feedback dialog's listeners send with.
 */
package com.dramenia;

import android.content.Context;

public class UMFeedbackService {
    public static Context context;
}
