/*
 * Combines a handwriting text editor, inflated from a layout, with erase, keyboard-toggle and
 * operation buttons. The XML constructor reads the android textSize, singleLine and maxLength
 * attributes. onFinishInflate inflates the content and calls setControls, which applies those
 * values and wires the editor and the buttons. The mShowIME flag switches input between
 * handwriting and the soft keyboard. Methods that use mHandwritingTextEditor or mBtnOperation need
 * onFinishInflate to have run first. The editor is disposed when the view is detached from its
 * window.
 */
package com.elnovex.widget;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnovex.R;
import com.elnovex.pennable.widget.HandwritingTextEditor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HandInput extends RelativeLayout {
	/**
	 * Namespace used to read the platform's standard attributes from the layout XML.
	 */
	private final String ANDROID_ATTR_NAMESPACE = "http://schemas.android.com/apk/res/android";
	
	private HandwritingTextEditor mHandwritingTextEditor;
	private int mTextSize;
	private boolean mSingleLine;
	private int mMaxLength;
		  
	/**
	 * Built from code, the fields keep their Java defaults: text size 0, not single line, max
	 * length 0.
	 */
	public HandInput(Context context) {
		super(context);
	}  
	
	public HandInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The text size attribute may carry a unit suffix such as "20sp". Only the first run of
		// digits is kept and applied as sp, and the value falls back to 50. A dimension resource
		// reference is resolved and converted to sp.
		int textSizeResId = attrs.getAttributeResourceValue(ANDROID_ATTR_NAMESPACE, "textSize", 0);
		if (textSizeResId != 0) {
			// getDimension returns pixels, and dividing by scaledDensity gives sp. For example, 40
			// px at a scaledDensity of 2 gives a text size of 20.
			mTextSize = Math.round(context.getResources().getDimension(textSizeResId)
					/ context.getResources().getDisplayMetrics().scaledDensity);
		} else {
			mTextSize = getIntValue(attrs.getAttributeValue(
					ANDROID_ATTR_NAMESPACE, "textSize"), 50);
		}
		mSingleLine = attrs.getAttributeBooleanValue(ANDROID_ATTR_NAMESPACE, "singleLine", false);
		// Falls back to 100 characters when maxLength is absent.
		mMaxLength = attrs.getAttributeIntValue(ANDROID_ATTR_NAMESPACE, "maxLength", 100);
	}    
	
	public EditText getEditText(){
		return mHandwritingTextEditor.getEditText();
	}
	
	public String getInput(){
		return mHandwritingTextEditor.getEditText().getText().toString();
	}
	
	/**
	 * 设置画笔的宽度
	 * @param width
	 */
	public void setPenDrawingWidth(float width){
		mHandwritingTextEditor.getPennableLayout().getDrawingAttributes().setWidth(width);
	}
	
	/**
	 * Null is ignored. The cursor is then moved to the end of the new text.
	 */
	public void setInput(String str){
		if(str == null){
			return;
		}
		// TextView applies its input filters to setText, so text beyond the length limit is cut
		// and onTooLong may fire.
		mHandwritingTextEditor.getEditText().setText(str);

		Editable editable = mHandwritingTextEditor.getEditText().getText();
		Selection.setSelection(editable, editable.length());
	}

	
	public void hideIME(){
		if(mHandwritingTextEditor == null){
			return;
		}
		
		// Turns off the soft keyboard and returns the editor to handwriting mode.
		mShowIME = false;
		showIME(mShowIME);
	}
	
	OnInputChangedListener mOnInputChangedListener;
	public interface OnInputChangedListener {
		public void onTooLong();
	}
	
	public void setOnInputChangedListener(OnInputChangedListener listener){
		mOnInputChangedListener = listener;
	}
	
	/**
	 * -1 marks that no image has been set.
	 */
	private int mOperationButtonResId = -1;
	private View.OnClickListener mOperationButtonListener = null;
	
	/**
	 * The button is shown once either an image or a listener is given, and nothing here hides it
	 * again. This needs onFinishInflate to have run, because mBtnOperation is assigned in
	 * setControls.
	 */
	public void setOperationButton(int imgResId, View.OnClickListener listener) {
		mOperationButtonResId = imgResId;
		mOperationButtonListener = listener;
		
		if(mOperationButtonResId != -1 || mOperationButtonListener != null){
			mBtnOperation.setVisibility(View.VISIBLE);
		}
		
		if(mOperationButtonResId != -1){
			mBtnOperation.setImageResource(imgResId);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the layout root's layout_ attributes are dropped, and addView gives
		// the content RelativeLayout's default wrap-content params.
		View contentView = inflater.inflate(R.layout.ebenap_hand_input, null, false);	
        addView(contentView);
        
        // Must come after addView so that findViewById can reach the inflated children.
        setControls();
	}  
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}  
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mHandwritingTextEditor != null){
			mHandwritingTextEditor.dispose();
		}
	}  

	/**
	 * Caps the total length as measured by StringUtils.length. The whole of dest is counted
	 * regardless of dstart and dend, so text being replaced still counts toward the limit.
	 */
	private class MaxLengthFilter implements InputFilter { 
	    
	    private int mMax; 
	    
	    public MaxLengthFilter(int max) { 
	        mMax = max; 
	    } 
	    
	    @Override 
	    public CharSequence filter(CharSequence source, int start, int end, 
	            Spanned dest, int dstart, int dend) { 
	        String text = dest.toString();
	        int len = StringUtils.length(text); 
	        // Example: with max 10 and 8 units already in dest, keep is 2. Longer input triggers
	        // onTooLong and is cut by StringUtils.subString to 2.
	        int keep = mMax - len; 
	        if (keep <= 0) { 
	        	// When the field is full, an empty source (a deletion) does not report onTooLong.
	        	// Returning an empty string blocks any insertion.
	        	if(source.length() > 0 && mOnInputChangedListener != null){
                    mOnInputChangedListener.onTooLong();
                }
	            return ""; 
	        } 
	        
	        // Reports that the input was too long but still inserts the part that fits.
	        if(StringUtils.length(source.toString()) > keep && mOnInputChangedListener != null){
                mOnInputChangedListener.onTooLong();
            }
	        
	        return StringUtils.subString(source.toString(), keep); 
	    } 
	    
	} 
	
    private boolean mShowIME = false;
    private ImageButton mBtnOperation;
	private void setControls() {
		mHandwritingTextEditor = (HandwritingTextEditor) findViewById(R.id.ebenap_hand_input_svg_editor); 
		// Default pen width; setPenDrawingWidth can change it later.
		mHandwritingTextEditor.getPennableLayout().getDrawingAttributes().setWidth(3.5f);
		
		mHandwritingTextEditor.getEditText().setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down is always consumed, so it never reaches the editor. With a
				// listener, it hides the keyboard and acts like the operation button.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					switch(keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						if(mOperationButtonListener != null){
		                    mHandwritingTextEditor.showSoftInput(false);
		                    mOperationButtonListener.onClick(v);
		                }
						return true;
					}
				}
				
				return false;
			}
		});
		EditText editText = mHandwritingTextEditor.getEditText();
		// setTextSize with a plain number is interpreted as sp.
		editText.setTextSize(mTextSize);
		editText.setPadding(20,0,20,0);
		
		
		if(mSingleLine){
		    editText.setSingleLine();
		}
		// Becomes the only filter on the edit text.
		editText.setFilters(new InputFilter[] {
                new MaxLengthFilter(mMaxLength), });
		
        editText.setOnTouchListener(new View.OnTouchListener() {
            // 设置事件监听
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed, so the EditText never handles it itself. A down while
                // the keyboard is showing switches back to handwriting.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 根据是否已处于键盘输入状态切换
                    if(mShowIME) {
                        mShowIME = false;
                        showIME(mShowIME);
                        mHandwritingTextEditor.getEditText().requestFocus();
                    }
                }
                return true;
            }
        });
        
        
        ImageButton btnErase = (ImageButton) findViewById(R.id.ebenap_hand_input_erase);
        btnErase.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Simulates a DEL key press and release sharing one down time, so the editor
                // deletes as it would for backspace. FLAG_KEEP_TOUCH_MODE keeps the view in touch
                // mode.
                long eventTime = SystemClock.uptimeMillis();
                mHandwritingTextEditor.getEditText().dispatchKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                                     0, 0, 0, 0, KeyEvent.FLAG_KEEP_TOUCH_MODE));
                mHandwritingTextEditor.getEditText().dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL,
                                     0, 0, 0, 0, KeyEvent.FLAG_KEEP_TOUCH_MODE));
            }
        }); 
        
        mBtnOperation = (ImageButton) findViewById(R.id.ebenap_hand_input_operation);
        mBtnOperation.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mOperationButtonListener != null){
                    mHandwritingTextEditor.showSoftInput(false);
                    mOperationButtonListener.onClick(v);
                }
            }
        });
        
        ImageButton mBtnKeyboard = (ImageButton) findViewById(R.id.ebenap_hand_input_keyboard);
        mBtnKeyboard.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Toggles between the soft keyboard and handwriting on each tap.
                mShowIME = !mShowIME;
                showIME(mShowIME);
            }
        });
        
	}
	
    private void showIME(boolean show) {
        // Handwriting and the soft keyboard are kept mutually exclusive.
        mHandwritingTextEditor.enableHandwriting(!show);
        mHandwritingTextEditor.showSoftInput(show);
        
        if(show) {
            mHandwritingTextEditor.getEditText().requestFocus();
        }
    }
	
	/**
	 * Parses the first run of digits. For example, "20sp" gives 20, "1.5" gives 1, and "abc", null
	 * or an empty string give the default. A digit run beyond the int range makes parseInt throw.
	 */
	private int getIntValue(String value, int defaultValue) {
		int result = defaultValue;
		if(value == null || value.length() == 0) {
			return result;
		}
		
		Pattern p = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(value);
		if(m.find()) {
			result = Integer.parseInt(m.group());
		}
		
		return result;
	}
}
