/*
 * Turns the button into a picker. initCirque builds a CardCirqueList wheel inside a PopupFrame and
 * registers the button as the wheel's change listener. A click shows the popup below the button,
 * and each item change rewrites the button text, shortened to fit, before passing the position on
 * to the caller's own listener.
 */
package com.elnovex.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.elnovex.R;

import java.util.List;

public class CardCirqueButton extends Button implements View.OnClickListener, CardCirqueList.onCirqueItemChangeListener {

	private PopupFrame mPopupWindow;
	private CardCirqueList mCardCirqueView;
	private Context mContext;
	/**
	 * Set to true only when initCirque gets a non-empty list and a positive middle position;
	 * onClick checks it, so a click before that does nothing.
	 */
	private boolean IsInitSucess = false;
	private Paint mPaint;
	private CardCirqueList.onCirqueItemChangeListener mCirqueItemChangeListener;
	public static final int MAX_TEXT_WIDTH = 110;


	public CardCirqueButton(Context context) {
		super(context);
		mContext=context;
	}

	public CardCirqueButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}



	/**
	 * Fails and removes the click handler when the list is empty or middlepos is 0 or less.
	 * Passing width -1 lets the wheel fall back to its 160-pixel item width.
	 */
	public boolean initCirque(List<String> listitem, int  startpos,int middlepos) {

		if(listitem.size() > 0 && middlepos > 0){
			IsInitSucess = true;
			mCardCirqueView = new CardCirqueList(mContext);
			mCardCirqueView.setSelector(R.drawable.ebenap_transparence);
			mCardCirqueView.prepareCirque(listitem);
			mCardCirqueView.startCirque(startpos, middlepos, -1);
			mCardCirqueView.setFontSize(20);
			mCardCirqueView.setOnCirqueItemChangeListener(this);
			mCardCirqueView.setBackgroundResource(R.drawable.ebenap_cirque_bg);
			mPopupWindow = new PopupFrame(mContext);
			mPopupWindow.setFrameLayout(R.layout.ebenap_popup_setting_frame);
			mPopupWindow.setView(mCardCirqueView);
			mPopupWindow.dismiss();
			
			setSingleLine(true);
			setOnClickListener(this);
			mPaint = new Paint();
		}
		else{
			mPopupWindow = null;
			mCardCirqueView = null;
			setOnClickListener(null);
			IsInitSucess = false;
		}
		return IsInitSucess;
	}

	public CardCirqueList getCirqueView(){
		return this.mCardCirqueView;
	}

	public void setOnCirqueItemChangeListener(CardCirqueList.onCirqueItemChangeListener cirqueItemChangeListener){
		mCirqueItemChangeListener = cirqueItemChangeListener;
	}

	@Override
	public void onClick(View v) {
		if(IsInitSucess){
			mPopupWindow.show(v,Gravity.BOTTOM);
		}
	}

	public void onItemChange(int pos){
		mPaint.setTextSize(getTextSize());
		String ss = (String) mCardCirqueView.getCirqueSelectItem();
		// Text wider than MAX_TEXT_WIDTH pixels is cut to the characters that fit in 20 pixels
		// less, then gets "..."; for example, a 150-pixel label keeps what fits in 90 pixels.
		if(mPaint.measureText(ss) > MAX_TEXT_WIDTH){
			int length = mPaint.breakText(ss,true, MAX_TEXT_WIDTH - 20, null);
			setText(ss.substring(0, length) + "...");
		}else{
			setText(ss);
		}
		if(mCirqueItemChangeListener != null){
			mCirqueItemChangeListener.onItemChange(pos);
		}
	}
}
