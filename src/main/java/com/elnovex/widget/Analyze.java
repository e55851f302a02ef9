package com.elnovex.widget;

import android.content.Context;

import com.mobclick.android.MobclickAgent;

/**
 * The class which is used for Analytics which can be used
 * to start and stop session, and event report etc.
 */
public class Analyze {

	/**
	 * Report policy codes handed unchanged to MobclickAgent.setDefaultReportPolicy;
	 * setReportPolicy does no range check, so only these values should be passed.
	 */
	public static final int REALTIME = 0;
	public static final int BATCH_AT_LAUNCH = 1;
	public static final int BATCH_AT_TERMINATE = 2;
	public static final int PUSH = 3;
	public static final int DAILY = 4;
	public static final int WIFIONLY = 5;

	/**
	 * EVENT_ADD_NOTE --- add note in notebook manager
	 */
	public static final String EVENT_ADD_NOTE = "AddNote";

	/**
	 * EVENT_RENAME_NOTE --- rename note in notebook manager
	 */
	public static final String EVENT_RENAME_NOTE = "RenameNote";

	/**
	 * EVENT_DELETE_NOTE --- delete note in notebook manager
	 */
	public static final String EVENT_DELETE_NOTE = "DeleteNote";

	/**
	 * EVENT_LOCK_NOTE --- lock note in notebook manager
	 */
	public static final String EVENT_LOCK_NOTE = "LockNote";

	/**
	 * EVENT_SHORTCUT --- use shortcut plate in writing screen
	 */
	public static final String EVENT_SHORTCUT = "Shortcut";

	/**
	 * EVENT_BACKUP --- backup notes in notebook manager
	 */
	public static final String EVENT_BACKUP = "Backup";

	/**
	 * EVENT_RESTORE --- restore notes in notebook manager
	 */
	public static final String EVENT_RESTORE = "Restore";

	/**
	 * EVENT_ARCHIVE --- archive notes
	 */
	public static final String EVENT_ARCHIVE = "Archive";

	/**
	 * EVENT_UNARCHIVE --- unarchive notes
	 */
	public static final String EVENT_UNARCHIVE = "Unarchive";

	/**
	 * EVENT_USE_ENCRYPT_BOOK --- using Encrypt book
	 */
	public static final String EVENT_USE_ENCRYPT_BOOK = "UseEncryptBook";

	/**
	 * EVENT_CHANGE_PEN --- changing pen
	 */
	public static final String EVENT_CHANGE_PEN = "ChangePen";

	/**
	 * EVENT_CHANGE_PEN_COLOR --- changing pen color
	 */
	public static final String EVENT_CHANGE_PEN_COLOR = "ChangePenColor";

	/**
	 * EVENT_USE_CUSTOM_COLOR --- using custom color
	 */
	public static final String EVENT_USE_CUSTOM_COLOR = "UseCustomColor";

	/**
	 * EVENT_SWITCH_AUTO_RECOGNIZE --- switching auto recognition
	 */
	public static final String EVENT_SWITCH_AUTO_RECOGNIZE = "SwitchAutoRecognize";

	/**
	 * EVENT_SHARE --- share information with other software...such as below
	 */
	public static final String EVENT_SHARE = "Share";

	/**
	 * LABEL_SHARE_TEXT --- share text...it's a childLabel of EVENT_SHARE
	 */
	public static final String LABEL_SHARE_TEXT = "LabelShareText";

	/**
	 * LABEL_SHARE_WORD --- share as word...it's a childLabel of EVENT_SHARE
	 */
	public static final String LABEL_SHARE_WORD = "LabelShareWord";

	/**
	 * LABEL_SHARE_EMAIL --- share by email...it's a childLabel of EVENT_SHARE
	 */
	public static final String LABEL_SHARE_EMAIL = "LabelShareEmail";

	/**
	 * LABEL_SHARE_MICRO_BLOGGING --- share by micro blogging...it's a childLabel of EVENT_SHARE
	 */
	public static final String LABEL_SHARE_MICRO_BLOGGING = "LabelShareMicroBlogging";


	/**
	 * EVENT_STROKE_SEARCH --- searching with strokes
	 */
	public static final String EVENT_STROKE_SEARCH = "StrokeSearch";

	/**
	 * EVENT_STROKE_SEARCH_ALL --- searching with strokes in all notes
	 */
	public static final String EVENT_STROKE_SEARCH_ALL = "StrokeSearchAll";

	/**
	 * EVENT_BOOKS_STAT --- book count statistics
	 */
	public static final String EVENT_BOOKS_STAT = "BooksStat";

	/**
	 * Accumulation count to pass to onEvent(context, EVENT_BOOKS_STAT, int).
	 */
	public static final int ACC_BOOKS_STAT_20 = 20;

	/**
	 * EVENT_PAGES_STAT --- page count statistics
	 */
	public static final String EVENT_PAGES_STAT = "PagesStat";


	/**
	 * Accumulation count to pass to onEvent(context, EVENT_PAGES_STAT, int).
	 */
	public static final int ACC_PAGES_STAT_100 = 100;
	/**
	 * Set the report policy.
	 * @param context
	 * @param policy -- REALTIME、BATCH_AT_LAUNCH、BATCH_AT_TERMINATE、
	 * PUSH、DAILY、WIFIONLY
	 */
	public static void setReportPolicy(Context context, int policy) {
		// The policy value is passed through with no validation.
		MobclickAgent.setDefaultReportPolicy(context, policy);
	}

	/**
	 * call when the screen is resumed.
	 * @param context
	 */
	public static void onResume(Context context) {
		// Pair each onResume with an onPause from the same screen so the session is timed.
		MobclickAgent.onResume(context);
	}

	/**
	 * call when the screen is paused.
	 * @param context
	 */
	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	/**
	 * report crash data
	 * @param context
	 */
	public static void onError(Context context) {
		// Forwards to the agent for crash reporting; it takes no exception argument.
		MobclickAgent.onError(context);
	}


	/**
	 * common event statistics
	 * @param context
	 * @param id --- event id
	 */
	public static void onEvent(Context context, String id) {
		// The id should be one of the EVENT_ constants so reports group under a single name.
		MobclickAgent.onEvent(context, id);
	}

	/**
	 * common event with a label.
	 * @param context
	 * @param id --- event id
	 * @param label --- event label
	 */
	public static void onEvent(Context context, String id, String label) {
		// For EVENT_SHARE the label is one of the LABEL_SHARE_ constants.
		MobclickAgent.onEvent(context, id, label);
	}

	/**
	 * event with an accumulated count.
	 * @param context
	 * @param id --- event id
	 * @param accumulation
	 */
	public static void onEvent(Context context, String id, int accumulation) {
		// The accumulation is the count reported for this event, such as ACC_BOOKS_STAT_20.
		MobclickAgent.onEvent(context, id, accumulation);
	}
}
