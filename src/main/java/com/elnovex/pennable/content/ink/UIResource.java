/*
 * Holds one shared text-box background Drawable and returns a new Drawable built from its constant
 * state on each call, or null while none is set.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.drawable.Drawable;

public abstract class UIResource {
	private static Drawable textBoxBackground = null;
	
	public static void setTextBoxBackgrouond(Drawable d) {
		textBoxBackground = d;
	}
	
	public static Drawable newTextBoxBackgrouond() {
		return textBoxBackground != null ? textBoxBackground.getConstantState().newDrawable() : null;
	}

}
