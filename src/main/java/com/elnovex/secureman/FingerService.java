/*
 * Bridges Java to the fingerprint_server native library: the native methods start, run and stop
 * enrollment or verification, and the library reports events back through onFingerPrintReport with
 * one of the event codes declared below. Each report is forwarded as an empty Message whose what
 * is that code to the Handler given through setHandler, so listeners receive events on that
 * handler's thread rather than on the native caller's.
 */
package com.elnovex.secureman;

import android.os.Handler;
import android.util.Log;

public class FingerService {
	
	public static final String TAG = FingerService.class.getSimpleName();

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	// Called from native code with the event code
	private void onFingerPrintReport(int msg, int arg1, int arg2) {
	      Log.d("finger","++++++++++++++++++++ onFingerPrintReport: " 
		                    + String.valueOf(msg) +"+++++++++++++++++++++++++++");
	      
	      // With no handler set, the event is only logged and then dropped.
	      if(handler != null)
	              handler.sendEmptyMessage(msg);
	}

	private Handler handler;

	static {
		try{
			System.loadLibrary("fingerprint_server");
		}catch(Exception e){
			Log.i(TAG, "Failed to load fingerprint");
		}
	}

	public native int nativeInit();

	public native int nativeDeinit();

	public native int nativeStop();
	
	/**
	 * Takes all enrolled templates packed end to end, as VerifyFingerView builds them with
	 * FingerFile.retrieveFingers.
	 */
	public native int nativeVerify(byte[] fingers);
	
	public native int nativeEnroll(byte[] finger);

	/**
	 * Event codes arrive as msg in onFingerPrintReport and become Message.what; VerifyFingerView's
	 * handler acts on the RECON, MATCH_FAILURE, IMAGE_QUAL_LOW and VERIFY result codes.
	 */
	public static final int ATW_EV_PRESWIPE = 0x00;
	public static final int ATW_EV_POSTSWIPE = 0x01;
	public static final int ATW_EV_SWIPE_FAILURE = 0x02;

	public static final int ATW_EV_EXTRACT_FAILURE = 0x03;
	public static final int ATW_EV_TEMPLATE_ADD = 0x04;
	public static final int ATW_EV_TEMPLATE_OVERWRITE = 0x05;
	public static final int ATW_EV_MATCH_FAILURE = 0x06;

	public static final int ATW_EV_ENROLL_SUCCESSFUL = 0x07;
	public static final int ATW_EV_ENROLL_FAILURE = 0x08;
	public static final int ATW_EV_VERIFY_SUCCESSFUL = 0x09;
	public static final int ATW_EV_VERIFY_FAILURE = 0x0a;

	public static final int ATW_EV_STREAM_DATA = 0x0b;
	public static final int ATW_EV_IMAGE_QUAL_LOW = 0x0c;
	public static final int ATW_EV_GET_TEMPLATE = 0x0e;
	public static final int ATW_EV_TEMPLATE_REPLACE = 0x0f;

	public static final int ATW_EV_RECON_ACTIVE = 0x10;
	public static final int ATW_EV_TEMPLATE_DISCARD = 0x11;
	public static final int ATW_EV_RECON_IDLE = 0x12;
	public static final int ATW_EV_RECON_FINGER_DOWN = 0x13;
	public static final int ATW_EV_RECON_FINGER_UP = 0x14;
	public static final int ATW_EV_FINGER_EXIST = 0x15;

	public static final int ATW_EV_EXTRACT_SUCCESSFUL = 0x16;
	public static final int ATW_EV_MATCH_ERROR = 0x17;
	public static final int ATW_EV_PRE_PASSWORD_CHECK = 0x18;
	public static final int ATW_EV_PASSWORD_FAILURE = 0x19;
	public static final int ATW_EV_IMAGE_QUAL_HIGH = 0x1a;

	public static final int ATW_EV_PASSWORD_SUCCESSFUL = 0x1b;

	public static final int ATW_EV_TRAIN_SWIPE_RESULT = 100;
	public static final int ATW_EV_TRAIN_COMPLETE = 101;
}
