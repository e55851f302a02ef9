/*
 * Robolectric tests for FingerFile, which stores enrolled finger templates with ids, and for
 * VerifyFingerView, which checks swiped images against them. The stub fingerprint reader is
 * pointed through a system property at a file in the test's temporary folder, and a swipe is made
 * by writing the image to a partial file and renaming it into place, so the file appears complete
 * in one step. The view's verdicts arrive through its callback and are polled by idling the main
 * looper until enough have come or five seconds pass. tearDown stops any running check and clears
 * the property, so no worker or setting carries into the next test.
 */
package com.elnovex.secureman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.elnovex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    /**
     * JUnit creates and deletes this folder for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private File swipe;
    private VerifyFingerView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        swipe = new File(folder.getRoot(), "swipe");
        // Set before any view is built, so the view's reader uses this test's swipe path.
        System.setProperty("fingerprint.stub.swipe", swipe.getPath());
    }

    @After
    public void tearDown() {
        // Only the verify tests assign view; stopping it ends the check they started.
        if (view != null) {
            view.stopVerify();
        }
        System.clearProperty("fingerprint.stub.swipe");
    }

    /**
     * A deterministic template of FINGER_SIZE bytes: byte i is (i + 1) * seed kept to its low 8
     * bits, so seed 3 gives 3, 6, 9, ... and different seeds give different templates.
     */
    private static byte[] template(int seed) {
        byte[] bytes = new byte[FingerFile.FINGER_SIZE];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * seed + seed);
        }
        return bytes;
    }

    @Test
    public void fingersAreSavedAndReloaded() {
        File file = new File(folder.getRoot(), "fingers");
        FingerFile fingers = new FingerFile(file);
        // A file that does not exist yet reads as invalid.
        assertFalse(fingers.isValid());
        fingers.addFinger(7L, template(3));
        fingers.addFinger(-2L, template(5));
        assertTrue(fingers.save());
        // The asserted length is 2 bytes plus, for each finger, 8 bytes of long id and 2048
        // template bytes: 2 + 2 * 2056 = 4114.
        assertEquals(2 + 2 * (8 + 2048), file.length());

        FingerFile loaded = new FingerFile(file);
        assertTrue(loaded.isValid());
        assertEquals(2, loaded.getFingerCount());
        // Fingers keep the order they were added in, so index 1 is the second one, id -2.
        assertEquals(-2L, loaded.getId(1));
        byte[] all = new byte[2 * FingerFile.FINGER_SIZE];
        // retrieveFingers returns the number of bytes copied; the second template fills bytes 2048
        // to 4096.
        assertEquals(all.length, loaded.retrieveFingers(all));
        assertArrayEquals(template(5), Arrays.copyOfRange(all, 2048, 4096));

        // Removal is by id, not by index.
        loaded.removeFinger(7L);
        loaded.save();
        assertEquals(1, new FingerFile(file).getFingerCount());
    }

    @Test
    public void aFileOfTheWrongLengthIsInvalid() throws Exception {
        File file = new File(folder.getRoot(), "fingers");
        FileOutputStream out = new FileOutputStream(file);
        // Five bytes do not fit a 2-byte header plus whole 2056-byte entries, so the file is
        // rejected with no fingers.
        out.write(new byte[] {0, 2, 1, 2, 3});
        out.close();
        FingerFile fingers = new FingerFile(file);
        assertFalse(fingers.isValid());
        assertEquals(0, fingers.getFingerCount());
    }

    private void swipe(byte[] image) throws Exception {
        File partial = new File(folder.getRoot(), "swipe.part");
        FileOutputStream out = new FileOutputStream(partial);
        out.write(image);
        out.close();
        // The rename must succeed, or the reader would never see the swipe.
        assertTrue(partial.renameTo(swipe));
    }

    /** The view's verdicts, in order, as "pass", "no match" and "low". */
    private static List<String> recordEvents(VerifyFingerView view) {
        final List<String> events = new ArrayList<String>();
        // onActive is ignored; only verdicts are recorded.
        view.setVerifyCallback(new VerifyFingerView.VerifyCallback() {
            public void onActive() {
            }

            public void onPass() {
                events.add("pass");
            }

            public void onNoMatch() {
                events.add("no match");
            }

            public void onImageQualityLow() {
                events.add("low");
            }
        });
        return events;
    }

    /**
     * Busy-polls the main looper so posted callbacks can run, and fails with the events received
     * so far when the deadline passes first.
     */
    private void waitFor(List<String> events, int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue("events so far: " + events, events.size() >= count);
    }

    @Test
    public void aSwipeIsCheckedAgainstTheEnrolledFingers() throws Exception {
        // Enrolls into the file the view reads from the app's files directory.
        FingerFile enrolled = new FingerFile(new File(activity.getFilesDir(), VerifyFingerView.FINGER_FILE));
        enrolled.addFinger(1L, template(3));
        enrolled.addFinger(2L, template(7));
        enrolled.save();

        view = new VerifyFingerView(activity, null);
        TextView message = new TextView(activity);
        view.setMessageViewId(message);
        List<String> events = recordEvents(view);
        assertTrue(view.fingerSetted());
        view.startVerify();
        assertEquals(activity.getString(R.string.label_finger_ready), message.getText().toString());

        // 100 zero bytes are judged low quality, and the message view shows the matching text.
        swipe(new byte[100]);
        waitFor(events, 1);
        assertEquals("low", events.get(0));
        assertEquals(activity.getString(R.string.label_image_quality_low), message.getText().toString());

        // Seed 11 matches neither enrolled template (seeds 3 and 7).
        swipe(template(11));
        waitFor(events, 2);
        assertEquals("no match", events.get(1));

        byte[] close = template(7);
        // Flipping the lowest bit of the first byte still gives a pass, so matching tolerates that
        // small difference.
        close[0] ^= 1;
        swipe(close);
        waitFor(events, 3);
        assertEquals("pass", events.get(2));
        // The check ends there: nothing follows the pass, while the worker still winds down.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, events.size());
    }

    @Test
    public void withNoFingerEnrolledTheViewSaysSo() {
        // No fingers are enrolled in this test, so fingerSetted is false and starting shows the
        // unset message.
        view = new VerifyFingerView(activity, null);
        TextView message = new TextView(activity);
        view.setMessageViewId(message);
        assertFalse(view.fingerSetted());
        view.startVerify();
        assertEquals(activity.getString(R.string.label_finger_unset), message.getText().toString());
    }

    @Test
    public void aStoppedCheckTakesNoMoreSwipes() throws Exception {
        FingerFile enrolled = new FingerFile(new File(activity.getFilesDir(), VerifyFingerView.FINGER_FILE));
        enrolled.addFinger(1L, template(3));
        enrolled.save();
        view = new VerifyFingerView(activity, null);
        view.setMessageViewId(new TextView(activity));
        List<String> events = recordEvents(view);
        view.startVerify();
        // Stopped straight after starting; the sleeps give the worker time to wind down and then a
        // chance to wrongly pick up the swipe.
        view.stopVerify();
        Thread.sleep(100);
        swipe(template(3));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(events.isEmpty());
        // No verdict came and the swipe file is still in place.
        assertTrue(swipe.exists());
    }
}
