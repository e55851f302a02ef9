/*
 * Runs handwriting recognition on a dedicated Looper thread and delivers results through a
 * caller-supplied Handler. recognizeSentence tags each request with a serial number and queues it
 * as a message whose what field is that serial. The worker passes the strokes' point arrays to a
 * native engine and polls it every 10 ms while holding the recognizer's lock. cancel either
 * removes a still-queued message or, for the running serial, sets cancelSerial so the poll ends
 * and the engine is told to stop.
 */
package com.elnovex.pennable.content.ink.impl;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elnovex.pennable.content.ink.Recognizer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;

import java.util.List;

public class HanwangRecognizer implements Recognizer {

	private static final String TAG = "Recognizer";

	private static final boolean DEBUG = false;

	private static void log(String msg) {
		if(DEBUG) {
			Log.i(TAG,msg);
		}
	}

	// Worker thread that runs Looper.
	private Thread workerThread;

	// The handler of the worker thread.
	private WorkerHandler workerHandler;

	// 0: invalid serial
	int cancelSerial;

	// 0: invalid serial, else the active serial number
	int activeSerial;

	private int range;

	private static final int MSG_RECOGNIZE = 0x01;
	
	public HanwangRecognizer() {
		// Make sure the worker thread get started before we return.
		workerThread = new Thread(new LooperRunnable());
		workerThread.setName("HanwangRecognizer");
		// The lock is held from before start until wait releases it, so the worker's notify cannot
		// fire before the wait begins. The constructor returns only once workerHandler exists; an
		// interrupt is swallowed and it returns anyway.
		synchronized (this) {
			try {
				workerThread.start();
				wait();
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		stop();
		super.finalize();
	}

	public void setRange(int range) {
		this.range = range;
	}

	public String recognizeChar(Strokes strokes) {
		return null;
	}

	/**
	 * Returns the serial at once, and the callback later receives the same serial through the
	 * given Handler. The Strokes reference is stored in the task until the worker reads it.
	 */
	public int recognizeSentence(Strokes strokes, Callback callback, Handler handler) {
		int serial = nextSerial();
		log("新的识别任务ID: "+serial);
		Message msg = Message.obtain();
		msg.what = serial;
		msg.obj = new RecognitionTask(strokes, callback, handler);
		workerHandler.sendMessage(msg);
		return serial;

	}

	public void cancel(int serial) {
		// Serials below INVALID_SERIAL + 1 or above MAX_SERIAL are ignored.
		if (!isValidSerial(serial)) {
			return;
		}
		synchronized (this) {
			cancelSerial = serial;
			// For the running serial, notify wakes the worker's timed wait early. Otherwise the
			// queued message is removed, and handleMessage would also skip it because cancelSerial
			// matches.
			if (activeSerial == cancelSerial) {
				notify();
			} else {
				workerHandler.removeMessages(serial);
			}
		}
	}

	public void stop() {
		if (workerThread != null) {
			// Quits the looper asynchronously and clears workerThread, so a second stop does
			// nothing.
			workerHandler.getLooper().quit(); // Terminate async.
			workerThread = null;
		}
	}

	private class RecognitionTask {

		Strokes strokes;
		Callback callback;
		Handler handler;

		public RecognitionTask(Strokes strokes, Callback callback, Handler handler) {
			super();
			this.strokes = strokes;
			this.callback = callback;
			this.handler = handler;
		}

	}

	private class WorkerHandler extends android.os.Handler {

		private Engine engine = new Engine(HanwangRecognizer.this);

		@Override
		public void handleMessage(Message msg) {
			// what carries the serial so that removeMessages(serial) in cancel can target exactly
			// this request.
			int serial = msg.what;
			synchronized (HanwangRecognizer.this) {
				if (cancelSerial == serial) {
					return;
				}
				activeSerial = serial;
			}
			RecognitionTask rt = (RecognitionTask) msg.obj;
			synchronized (HanwangRecognizer.this) {
				log("handleMessage:正在处理的识别任务ID: "+serial);
				engine.submitStrokes(rt.strokes);
				// wait(10) releases the lock between polls so cancel can run. The loop ends when
				// the engine reports completion or this serial is cancelled.
				while (cancelSerial != serial && !engine.isCompleted()) {
					try {
						HanwangRecognizer.this.wait(10);
					} catch (InterruptedException e) {
					}
				}
				Recognizer.Callback callback = rt.callback;
				Handler handler = rt.handler;
				if (cancelSerial != serial) {
					log("handleMessage:成功完成识别任务ID： "+serial);
					// The callback chooses between the first segment's character candidates,
					// wrapped as a one-row array, and the full result text.
					if (callback.wantsCharCandidate(serial)) {
						String[][] result = new String[1][];
						result[0] = engine.getCharCandidates();
						handler.postRecognizeCallback(createCharCandidateRunnable(serial, callback, result));
					} else {
						handler.postRecognizeCallback(createCompletedRunnable(serial, callback, engine.getResultText()));
					}
				} else {
					log("handleMessage:取消完成识别任务ID： "+serial);
					engine.cancelRecognition();
					handler.postRecognizeCallback(createCancelRunnable(serial, callback));
				}
				// Zero marks that no task is running, so a later cancel removes messages instead
				// of notifying.
				activeSerial = 0;
			}
		}

		private Runnable createCancelRunnable(final int serial, final Recognizer.Callback callback) {
			return new Runnable() {

				public void run() {
					callback.canceled(serial);
				}

			};
		}

		private Runnable createCompletedRunnable(final int serial, final Recognizer.Callback callback, final String result) {
			return new Runnable() {

				public void run() {
					callback.completed(serial, result);
				}

			};
		}

		private Runnable createCharCandidateRunnable(final int serial, final Recognizer.Callback callback, final String[][] result) {
			return new Runnable() {

				public void run() {
					callback.charCandidate(serial, result);
				}

			};
		}

	}

	private class LooperRunnable implements Runnable {

		public void run() {
			android.os.Process.setThreadPriority(1);
			Looper.prepare();
			synchronized (HanwangRecognizer.this) {
				workerHandler = new WorkerHandler();
				HanwangRecognizer.this.notify();
			}
			Looper.loop();
			workerHandler = null;
		}

	}

	private static final int MAX_SERIAL = 0x10000000;

	private int lastSerial = INVALID_SERIAL + 1; // Avoid nasty zero serial number.

	/**
	 * Counts up and wraps to 1 at MAX_SERIAL; for example, after 0x0FFFFFFF the next call gives 1.
	 * A value equal to the cancelled or active serial is skipped once.
	 */
	private int nextSerial() {
		++lastSerial;
		if (lastSerial >= MAX_SERIAL) {
			lastSerial = 1; // Avoid nasty zero serial number.
		}

		if (lastSerial == cancelSerial || lastSerial == activeSerial) {
			++lastSerial;
		}

		return lastSerial;
	}

	private boolean isValidSerial(int serial) {
		if (serial < INVALID_SERIAL + 1 || serial > MAX_SERIAL) {
			return false;
		}
		return true;
	}

	/**
	 * Wraps a native recognizer identified by an int handle. release frees it at most once and
	 * zeroes the handle, and finalize calls release.
	 */
	private static class Engine {

		private int handle;

		public Engine(Recognizer recognizer) {
			handle = ctor(recognizer);
		}

		public void release() {
			if (handle != 0) {
				destroy(handle);
				handle = 0;
			}
		}

		/**
		 * Converts each stroke to its point array in list order; a null Strokes starts the engine
		 * with a null array.
		 */
		public void submitStrokes(Strokes strokes) {
			if(strokes == null) {
				start(handle, null);
				return;
			}

			List<Stroke> data = strokes.getStrokeData();
			int n = data.size();
			float[][] array = new float[n][];
			for (int i = 0; i < n; ++i) {
				array[i] = data.get(i).getPoints();
			}
			start(handle, array);
		}

		public boolean isCompleted() {
			return recongizeCompleted(handle) != 0;
		}

		public void cancelRecognition() {
			stop(handle);
		}

		public String getResultText() {
			char[] chars = getResult(handle);
			// A null native result gives an empty string and a warning log.
			if (chars == null) {
				Log.w(TAG, "Empty result");
				return new String();
			}
			return new String(chars);
		}

		public String[] getCharCandidates() {
			return getSegmentCandidates(0);
		}

		public String[] getSegmentCandidates(int id) {
			// Each candidate char array becomes one String; returns null when the engine has no
			// candidates for that segment.
			char[][] chars = getCharCandidate(handle, id);
			if (chars == null) {
				return null;
			}
			String[] array = new String[chars.length];
			for (int i = 0; i < array.length; ++i) {
				array[i] = new String(chars[i]);
			}
			return array;
		}

		@Override
		protected void finalize() throws Throwable {
			release();
			super.finalize();
		}

		private native int ctor(Object service);

		private native void destroy(int handle);

		private native void start(int handle, float[][] strokes);

		private native void stop(int handle);

		private native int recongizeCompleted(int handle);

		private native char[] getResult(int handle);

		private native char[][] getCharCandidate(int handle, int id);

		static {
			System.loadLibrary("hanWang");
		}

	}

}
