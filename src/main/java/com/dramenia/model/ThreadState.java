package com.dramenia.model;

/**
 * <h1>
 * ThreadState
 * </h1>
 * <p>
 * Indicates the current state of a FeedbackThread.
 * </p>
 * 
 * @see FeedbackThread
 * 
 */
public enum ThreadState {
	/**
	 * Pure states are set only by the single-response constructor; the array constructor always
	 * gives Other.
	 */
	PureSending,
	PureFail,
	Other
}
