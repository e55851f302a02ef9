/*
 * Gathers feedback messages into one thread that sorts by the date of its last message. The array
 * constructor parses each JSON object into a message and sets state to Other. The object
 * constructor wraps one response as the only message and picks PureSending or PureFail from its
 * "state" string. first, last and sequenceNum are fixed at construction, and addMessage or
 * removeMessage do not update them.
 */
package com.dramenia.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dramenia.util.FeedbackUtils;

public class FeedbackThread implements Comparable{
	public String TAG = FeedbackThread.class.getSimpleName();

	public String sequenceNum;
	public FeedbackMessage first;
	public FeedbackMessage last;
	public ThreadState state;

	public List messages = new ArrayList<FeedbackMessage>();

	public FeedbackThread(JSONArray thread) {
		state = ThreadState.Other;
		for (int i = 0; i < thread.length(); i++) {
			// If entry i can't be read as a JSONObject, the exception is printed and only that
			// entry is skipped.
			try {
				FeedbackMessage message = new FeedbackMessage(
						thread.getJSONObject(i));
				
				messages.add(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// With an empty array, or every entry skipped, first, last and sequenceNum stay null.
		if (!messages.isEmpty()) {
			this.first = (FeedbackMessage) messages.get(0);
			this.last = (FeedbackMessage) messages.get(messages.size() - 1);
			this.sequenceNum = first.sequenceNum;
		}
	}

	public FeedbackThread(JSONObject response) {

		String state = FeedbackUtils.getString(response, "state");
		if ("sending".equalsIgnoreCase(state)) {
			this.state = ThreadState.PureSending;
		} else if ("fail".equalsIgnoreCase(state)) {
			this.state = ThreadState.PureFail;
		} else {
			// Any other value is only logged, and state keeps its default of null.
			Log.e(TAG, "Code should not get here");
		}
		
		this.first = new FeedbackMessage(response);
		this.last = this.first;
		messages.add(first);
		this.sequenceNum = FeedbackUtils.getString(response, "sequence_num");
	}

	// Threads whose last message is newer sort first
	public int compareDates(FeedbackThread other) {
		// Returns 0 if either date is null or both are equal. Otherwise it returns -1 when this
		// date is later, so a thread last touched at 10:00 sorts ahead of one at 9:00.
		Date a = this.last.date;
		Date b = other.last.date;
		if (null == b || null == a || a.equals(b)) {
			return 0;
		}
		return (a.after(b)) ? -1 : 1;
	}

	public FeedbackMessage getMessage(int index) {
		// Any out-of-range index returns null instead of throwing, including every index on an
		// empty list.
		if (index >= 0 && index <= messages.size() - 1) {
			return (FeedbackMessage) messages.get(index);
		}
		return null;
	}
	
	public void removeMessage(int index){
		// Out-of-range indexes are silently ignored.
		if (index >= 0 && index <= messages.size() - 1) {
			messages.remove(index);
		}
	}

	public FeedbackThread addMessage(FeedbackMessage message) {
		messages.add(message);
		return this;
	}

	@Override
	public int compareTo(Object arg0) {
		// Throws ClassCastException when given anything other than a FeedbackThread.
		FeedbackThread t = (FeedbackThread) arg0;
		return compareDates(t);
	}

}
