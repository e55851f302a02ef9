/*
 * Exercises feedback posting against a local FeedbackServer whose address is passed in through the
 * feedback.server system property. PostFeedbackThread is run on the test thread. Each run ends in
 * a postFeedbackFinished broadcast and in a JSON record in the feedback shared preferences, keyed
 * by sequence number, whose state is sent or fail. Further tests build FeedbackThread from server
 * JSON, check its ordering, and check the dialog listeners that dismiss a dialog or resend failed
 * feedback.
 */
package com.dramenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dramenia.model.FeedbackThread;
import com.dramenia.model.ThreadState;
import com.dramenia.server.FeedbackServer;
import com.dramenia.thread.PostFeedbackThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private FeedbackServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, so received() holds only the posts made by that test.
        // tearDown stops the server and clears the property.
        server = new FeedbackServer();
        System.setProperty("feedback.server", server.address());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("feedback.server");
        server.stop();
    }

    /**
     * Builds a minimal new_feedback payload. Its sequence number is also the preference key that
     * stored reads back.
     */
    private static JSONObject feedback(String sequence) throws Exception {
        return new JSONObject().put("type", "new_feedback").put("sequence_num", sequence)
                .put("content", "the pen lags");
    }

    private JSONObject stored(String sequence) throws Exception {
        // Parses the record stored under the sequence number in the private feedback preferences.
        return new JSONObject(app.getSharedPreferences("feedback", Context.MODE_PRIVATE).getString(sequence, null));
    }

    private Intent lastBroadcast() {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so earlier posts in the same test do not
        // interfere. The action check guards against an unrelated broadcast being last.
        Intent intent = intents.get(intents.size() - 1);
        assertEquals("postFeedbackFinished", intent.getAction());
        return intent;
    }

    @Test
    public void anAcceptedFeedbackIsBroadcastAndStoredAsSent() throws Exception {
        // Calling run() directly keeps the post on the test thread, so the broadcast and the
        // stored state are ready on the next line.
        new PostFeedbackThread(feedback("s1"), app).run();
        Intent intent = lastBroadcast();
        assertEquals("succeed", intent.getStringExtra("PostFeedbackBroadcast"));
        // The first post to a fresh server is expected to get the id fb-1, and the same id must
        // appear in both the broadcast and the stored record.
        assertEquals("fb-1", intent.getStringExtra("feedback_id"));
        assertEquals("the pen lags", server.received().get(0).getString("content"));
        assertEquals("sent", stored("s1").getString("state"));
        assertEquals("fb-1", stored("s1").getString("feedback_id"));
    }

    @Test
    public void aRefusedOrUnreachablePostIsStoredAsFailed() throws Exception {
        server.setFailing(true);
        new PostFeedbackThread(feedback("s2"), app).run();
        assertEquals("fail", lastBroadcast().getStringExtra("PostFeedbackBroadcast"));
        assertEquals("s2", lastBroadcast().getStringExtra("sequence_num"));
        assertEquals("fail", stored("s2").getString("state"));

        // With the server stopped, the next post cannot reach it at all instead of being refused.
        // Both cases end stored as fail.
        server.stop();
        new PostFeedbackThread(feedback("s3"), app).run();
        assertEquals("fail", lastBroadcast().getStringExtra("PostFeedbackBroadcast"));
        assertEquals("fail", stored("s3").getString("state"));
    }

    @Test
    public void threadsAreBuiltFromTheServerJsonAndSortNewestFirst() throws Exception {
        // The expected order cannot come from first message times, because the failed thread's
        // only message is later than older's first message. It does fit a sort on last message
        // times, or failed threads going last.
        FeedbackThread older = new FeedbackThread(new JSONArray()
                .put(new JSONObject().put("sequence_num", "a").put("datetime", "2026-01-01 10:00:00"))
                .put(new JSONObject().put("sequence_num", "a").put("datetime", "2026-01-03 10:00:00")));
        FeedbackThread newer = new FeedbackThread(new JSONArray()
                .put(new JSONObject().put("sequence_num", "b").put("datetime", "2026-01-02 10:00:00"))
                .put(new JSONObject().put("sequence_num", "b").put("datetime", "2026-01-04 09:00:00")));
        // A single JSONObject with state fail builds a thread whose state is PureFail.
        FeedbackThread failed = new FeedbackThread(new JSONObject().put("state", "fail")
                .put("sequence_num", "c").put("datetime", "2026-01-02 00:00:00"));
        assertEquals("a", older.sequenceNum);
        assertEquals(2, older.messages.size());
        assertEquals(ThreadState.PureFail, failed.state);

        List<FeedbackThread> threads = new ArrayList<FeedbackThread>();
        threads.add(failed);
        threads.add(older);
        threads.add(newer);
        Collections.sort(threads);
        assertSame(newer, threads.get(0));
        assertSame(older, threads.get(1));
        assertSame(failed, threads.get(2));
        // Index 2 is past older's two messages, and the call yields null instead of throwing.
        assertNull(older.getMessage(2));
    }

    @Test
    public void dialogListenersDismissAndSendTheFailedFeedbacks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Feedback").show();
        new DismissListener(dialog).onClick(new View(activity));
        assertFalse(dialog.isShowing());

        // s4 is stored as fail while the server refuses. The server then accepts again so the
        // resend can succeed.
        server.setFailing(true);
        new PostFeedbackThread(feedback("s4"), app).run();
        server.setFailing(false);
        UMFeedbackService.context = app;
        dialog.show();
        new SendAndDismissListener(dialog).onClick(new View(activity));
        assertFalse(dialog.isShowing());
        // The resend is not complete when onClick returns, so the loop idles the main looper and
        // polls the stored state for up to five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!"sent".equals(stored("s4").getString("state")) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("sent", stored("s4").getString("state"));
        // One received post means the earlier refused post is not counted in received(), only the
        // resend is.
        assertTrue(server.received().size() == 1);
    }
}
