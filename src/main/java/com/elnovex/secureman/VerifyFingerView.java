/*
 * Verifies a finger against the enrolled templates and shows progress in a TextView supplied by
 * the caller. The constructor loads every template from the fingers file in app storage into one
 * packed array. startVerify runs a worker thread that initializes the native service, passes that
 * array to nativeVerify and deinitializes, clearing verifyThread at the end so verification can
 * start again. Native events come back through FingerService into VerifyHandler, which updates the
 * status text, adjusts the worker's priority and reports results to the VerifyCallback.
 * setMessageViewId must be called before startVerify or any status update.
 */
package com.elnovex.secureman;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovex.R;

import java.io.File;

public class VerifyFingerView extends RelativeLayout {
  public static final int DELAY_PERIOD = 1000 * 2;
  public static final int RID_FINGER_READY = R.string.label_finger_ready;
  public static final int RID_FINGER_SCANNING = R.string.label_scanning;
  public static final int RID_NO_MATCH = R.string.label_no_match;
  public static final int RID_IMAGE_QUALITY_LOW = R.string.label_image_quality_low;
  public static final int RID_FINGER_UNSET = R.string.label_finger_unset;
  public static final int RID_VERIFY_FAILURE = R.string.label_verify_failure;
  /** The app-private file that holds the enrolled fingers. */
  public static final String FINGER_FILE = "fingers";

  public static interface VerifyCallback {
    public void onActive();

    public void onPass();

    public void onNoMatch();

    public void onImageQualityLow();
  }

  /**
   * Posted with a delay by updateStatus to reset the status text; a resource id of 0 clears it
   * instead.
   */
  private class DelayClearRunnable implements Runnable {
    private int messageResourceId;

    public void run() {
      updateStatus(messageResourceId, false);
    }

    public void setMessageResourceId(int messageResourceId) {
      this.messageResourceId = messageResourceId;
    }
  }

  private TextView mMsgText;

  public void setMessageViewId(TextView mMsgText) {
    this.mMsgText = mMsgText;
  }

  public VerifyFingerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    fingerFile = new FingerFile(new File(context.getFilesDir(), FINGER_FILE));
    verifyRunnable = new VerifyRunnable();
    // The handler binds to the looper of the thread building the view, so native reports are
    // handled there rather than on the thread the native code reports from.
    verifyHandler = new VerifyHandler();
    fingerService = new FingerService();
    fingerService.setHandler(verifyHandler);
    delayClearRunnable = new DelayClearRunnable();
    loadAllFingers();
  }

  private void loadAllFingers() {
    int fingerCount = fingerFile.getFingerCount();
    // Snapshot of all templates, count × 2048 bytes, taken only once in the constructor.
    allFingers = new byte[fingerCount * FingerFile.FINGER_SIZE];
    fingerFile.retrieveFingers(allFingers);
  }

  public void setVerifyCallback(VerifyCallback verifyCallback) {
    this.verifyCallback = verifyCallback;
  }

  public boolean fingerSetted() {
    return fingerFile.getFingerCount() > 0;
  }

  public void startVerify() {
    System.out.println("startVerify...");
    // Returns at once while a run is in progress, so at most one verify thread exists.
    if (verifyThread != null) {
      return;
    }
    if (fingerSetted()) {
      verifyThread = new Thread(verifyRunnable);
      verifyThread.start();
      mMsgText.setText(R.string.label_finger_ready);
    } else {
      mMsgText.setText(R.string.label_finger_unset);
    }
  }

  public void stopVerify() {
    System.out.println("stopVerify");
    if (verifyThread == null) {
      return;
    }
    // Only signals the native side; the worker clears verifyThread itself after deinitializing.
    fingerService.nativeStop();
  }

  private class VerifyHandler extends Handler {
    /**
     * Set when the reader becomes active and cleared after the next no-match, low-quality or idle
     * event, so each finger press shows at most one such result.
     */
    boolean working;

    private void onVerifyPass() {
      if (verifyCallback != null) {
        verifyCallback.onPass();
      }
    }

    private void onReconActive() {
      working = true;
      updateStatus(R.string.label_scanning, false);
      if (verifyCallback != null) {
        verifyCallback.onActive();
      }
    }

    private void onNoMatch() {
      if (working) { // Only for a finger's pressing
        updateStatus(R.string.label_no_match, true);
        if (verifyCallback != null) {
          verifyCallback.onNoMatch();
        }
      }
      working = false;
    }

    private void onImageQualityLow() {
      if (working) { // Only for a finger's pressing
        updateStatus(R.string.label_image_quality_low, true);
        if (verifyCallback != null) {
          verifyCallback.onImageQualityLow();
        }
      }
      working = false;
    }

    private void onReconIdle() {
      if (working) {
        updateStatus(R.string.label_no_match, true);
        if (verifyCallback != null) {
          verifyCallback.onNoMatch();
        }
      }
      working = false;
    }

    private void onVerifyFailure() {
      updateStatus(R.string.label_verify_failure, false);
    }

    @Override
    public void handleMessage(Message msg) {
      Thread thread = verifyThread;
      // These four events need the worker thread for setPriority; once it has ended they are
      // logged and ignored.
      if (thread == null
          && (msg.what == FingerService.ATW_EV_RECON_ACTIVE
              || msg.what == FingerService.ATW_EV_RECON_IDLE
              || msg.what == FingerService.ATW_EV_RECON_FINGER_DOWN || msg.what == FingerService.ATW_EV_RECON_FINGER_UP)) {
        System.out.println("ERROR:verifyThread is null.msg=:" + msg.what);
        return;
      }
      switch (msg.what) {
      case FingerService.ATW_EV_RECON_ACTIVE:
        thread.setPriority(Thread.MAX_PRIORITY);
        onReconActive();
        break;
      case FingerService.ATW_EV_RECON_FINGER_DOWN:
        thread.setPriority(Thread.MAX_PRIORITY);
        break;
      case FingerService.ATW_EV_RECON_FINGER_UP:
        // Lowers the worker below MAX_PRIORITY once the finger lifts or the reader goes idle.
        thread.setPriority(4);
        break;
      case FingerService.ATW_EV_MATCH_FAILURE:
        onNoMatch();
        break;
      case FingerService.ATW_EV_IMAGE_QUAL_LOW:
        onImageQualityLow();
        break;
      case FingerService.ATW_EV_RECON_IDLE:
        thread.setPriority(4);
        onReconIdle();
        break;
      case FingerService.ATW_EV_VERIFY_SUCCESSFUL:
        onVerifyPass();
        break;
      case FingerService.ATW_EV_VERIFY_FAILURE:
        onVerifyFailure();
        break;
      }
    }
  }

  /**
   * Instance initializers run right after super(context, attrs), so getContext() already returns
   * the given context.
   */
  PowerManager mPM = (PowerManager) getContext().getSystemService(
      Context.POWER_SERVICE);
  private PowerManager.WakeLock mShowKeyguardWakeLock = mPM.newWakeLock(
      PowerManager.PARTIAL_WAKE_LOCK, "finger");

  private class VerifyRunnable implements Runnable {
    public void run() {
      // A nonzero result from nativeInit skips verification and only clears verifyThread.
      if (fingerService.nativeInit() == 0) {
        fingerService.nativeVerify(allFingers);
        mShowKeyguardWakeLock.acquire();
        fingerService.nativeDeinit();
        mShowKeyguardWakeLock.release();
        System.out.println("out of WakeLock.release");
        // Clearing it last lets startVerify begin a fresh run and makes handleMessage drop later
        // recon events.
        verifyThread = null;
      } else {
        verifyThread = null;
      }
    }
  }

  private void updateStatus(int messageResourceId, boolean delayClear) {
    synchronized (this) {
      // Cancelling any pending reset first keeps an older delayed clear from overwriting the new
      // message.
      verifyHandler.removeCallbacks(delayClearRunnable);
      if (messageResourceId != 0) {
        mMsgText.setText(messageResourceId);
        mMsgText.invalidate(mMsgText.getLeft(), mMsgText.getTop(), 300,
            mMsgText.getHeight());
      } else
        mMsgText.setText("");

      // With delayClear the text returns to the finger-ready label after DELAY_PERIOD, 2000 ms.
      if (delayClear) {
        delayClearRunnable.setMessageResourceId(R.string.label_finger_ready);
        verifyHandler.postDelayed(delayClearRunnable, DELAY_PERIOD);
      }
    }
  }

  private FingerFile fingerFile;
  private FingerService fingerService;
  private VerifyHandler verifyHandler;
  private VerifyRunnable verifyRunnable;
  /**
   * volatile because the worker thread writes it while the handler, startVerify and stopVerify
   * read it.
   */
  private volatile Thread verifyThread;
  private VerifyCallback verifyCallback;
  private DelayClearRunnable delayClearRunnable;
  private byte[] allFingers;
}
