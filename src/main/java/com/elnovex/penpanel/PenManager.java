package com.elnovex.penpanel;

import android.view.MotionEvent;

/**
 * The pen's state as the device's pen panel reports it in MotionEvent.getButtonState().
 */
public final class PenManager {
    /** The pen's side button is held: the pen selects instead of writing. */
    public static final int SELECTION_STATUS = MotionEvent.BUTTON_SECONDARY;

    /**
     * Holds constants only; the private constructor keeps it from being instantiated.
     */
    private PenManager() {
    }
}
