/*
 * Keeps its own height at no more than a set maximum. After the normal measure, a height over the
 * limit is written into the layout params, with the old params height saved; that height is
 * restored once the content measures below the limit.
 */
package com.elnovex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CardLimitLayout extends RelativeLayout {

	private int mMaxHigh = -1;
	private int mOldHigh = Integer.MIN_VALUE;

	public CardLimitLayout(Context context) {
		super(context);
	}

	public CardLimitLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardLimitLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The change goes into the layout params, not into this pass's measured size, so it applies
	 * from the next measure. With a limit of 600, WRAP_CONTENT content measuring 800 gets height
	 * 600; WRAP_CONTENT comes back only when a later measure is under 600.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// clamp the height to mMaxHigh, restoring the previous height once it fits again
		ViewGroup.LayoutParams params = this.getLayoutParams();
		if(mMaxHigh > 0 && params != null){

			if(getMeasuredHeight() > mMaxHigh){
				if(mOldHigh == Integer.MIN_VALUE)
					mOldHigh = params.height;
				params.height = mMaxHigh;
			}
			else if(mOldHigh != Integer.MIN_VALUE && getMeasuredHeight() < mMaxHigh){
				params.height = mOldHigh;
				mOldHigh = Integer.MIN_VALUE;
			}
		}
	}
	
	
	/**
	 * Values of 0 or less are ignored; until a positive value is set, the height is not limited.
	 */
	public void setMaxParams(int high){
		if(high > 0)
			mMaxHigh = high;
		
	}

}
