/*
 * An ImageView that carries a pen's name, width, colour and index as plain fields. Setting the
 * colour is the only change that invalidates the view; the class itself never paints with these
 * values.
 */
package com.elnovex.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * PenView的imageView
 */
public class PenViewImage extends ImageView {
	public PenViewImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PenViewImage(Context mContext) {
		super(mContext);
	}

	private final float NOTE_PEN_WIDTH_PENCIL = 1.5f;
	
	public String mPenNmae = "";
	/**
	 * Defaults to the pencil width of 1.5.
	 */
	public float mPenWidth = NOTE_PEN_WIDTH_PENCIL;
	public int mPenColor = Color.BLACK;//默认黑色
	public int mPenIndex = 0;//笔的下标
	
	/**
	 * The index is stored as given, with no range check.
	 */
	public void setPenIndex(int penIndex){
		mPenIndex = penIndex;
	}
	
	public int getPenIndex(){
		return mPenIndex;
	}

	public void setPenColor(int penColor){//设置笔的颜色
		mPenColor = penColor;
		invalidate();//刷新
	}
		
	public int getPenColor(){
		return mPenColor;
	}

	public void setPenName(String name){//设置笔的名称
		mPenNmae = name;
	}
	
	public String getPenName(){
		return mPenNmae;
	}
		
	public void setPenWidth(float width){
		mPenWidth = width;
	}
		
	public float getPenWidth(){
		return mPenWidth;
	}
}
