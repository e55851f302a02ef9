/*
 * Draws a colour field and lets the user pick a colour from it by touch. The field is a horizontal
 * hue gradient with a vertical transparent-to-black gradient painted over it, cached in
 * mMoreColorBitmap. A small white ring marks the chosen point. Touches move the ring and report
 * the bitmap pixel under it to the listener. onMeasure sizes and builds the bitmap that draw,
 * onTouchEvent and setColor then read.
 */
package com.elnovex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
	private Bitmap mMoreColorBitmap = null;//颜色选择区域的位图
	private OnColorChangedListener mListener;//监听颜色更改后的事件
	public void setOnColorChanged(OnColorChangedListener mListener) {
		this.mListener = mListener;
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	private void init(){
		// Seven stops running from red back to red; with null positions they are spread evenly, so
		// each stop is one sixth of mWidth from the next.
		int[] barColor = {0xffff0000,0xffffff00,0xff00ff00,0xff00ffff,0xff0000ff,0xffff00ff,0xffff0000};
		
		LinearGradient lg = new LinearGradient(0,0,mWidth,0,barColor, null, Shader.TileMode.MIRROR);
		
		// Runs from fully transparent white at the top to opaque black at the bottom, so the
		// bottom row of the field is black whatever the hue.
		LinearGradient lg2=new LinearGradient(0,0,0,mHeight,0x00ffffff,0xff000000,Shader.TileMode.MIRROR);

		mMoreColorBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mMoreColorBitmap);
		Paint paint = new Paint();
		paint.setShader(lg);
		// The hue must be painted before the dark overlay; in the reverse order the hue rect would
		// cover the overlay completely.
		c.drawRect(0, 0, mWidth, mHeight, paint);
		paint.setShader(lg2);
		c.drawRect(0,0,mWidth,mHeight,paint);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint paint = new Paint();
		// The bitmap is drawn at the origin, so view coordinates equal bitmap coordinates, which
		// onTouchEvent relies on when it calls getPixel.
		canvas.drawBitmap(mMoreColorBitmap, 0, 0, paint);
		
		//画小圆形的边框
		mClickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mClickPaint.setStyle(Paint.Style.STROKE); //画笔只描边
		mClickPaint.setColor(0xffFFFFFF);
		mClickPaint.setStrokeWidth(1);
		mClickPaint.setAntiAlias(true);//设置有抗锯齿
		// The ring is centred on the last accepted touch point, or on (10, 10) before any touch.
		canvas.drawCircle(this.mClickX, this.mClickY, mRoundR, mClickPaint);		
		
		Log.v("shd", "mClickX "+mClickX);

	}
	private Paint mClickPaint;
	float mClickX = 10;//小圆坐标X
	float mClickY = 10;//小圆坐标Y
	/**
	 * These 300-pixel sizes hold only until onMeasure replaces them with the measured size.
	 */
	int mWidth = 300;//颜色选择区域的宽
	int mHeight = 300;//颜色选择区域的高
	private int mRoundR = 5;//小圆形的半径
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean isBelong = true;//颜色选择点是否在颜色区域内

		// A touch is accepted only if the whole ring fits inside the field. For example, with
		// width 300 and radius 5, x must be between 5 and 295. Otherwise the ring stays where it
		// was.
		if(event.getX()-mRoundR<0)isBelong = false;
		if(event.getX()+mRoundR>mWidth)isBelong = false;
		if(event.getY()-mRoundR<0)isBelong = false;
		if(event.getY()+mRoundR>mHeight)isBelong = false;
		
		//只有在颜色选择点在颜色区域内才移动小圆
		if(isBelong){
			mClickX = event.getX();
			mClickY = event.getY();
		}
		
		switch(event.getAction()){
			case MotionEvent.ACTION_MOVE:
				invalidate();
				Log.v("shd", "mClickX DoWn "+mClickX);

				if(mListener != null){
					// The coordinates are truncated to ints; the bounds checks above keep them
					// inside the bitmap.
					int color = mMoreColorBitmap.getPixel((int)mClickX, (int)mClickY);//根据点的位置取颜色
					mListener.colorChanged(color);//将颜色参数传到项目中要用来选择颜色的地方
				}
				break;
			case MotionEvent.ACTION_UP:
				invalidate();
				if(mListener != null){
					int color = mMoreColorBitmap.getPixel((int)mClickX, (int)mClickY);
					mListener.colorChanged(color);
				}
				break;
		}
		// Returning true keeps the later events of the gesture coming. ACTION_DOWN moves the ring
		// but does not redraw it or report a colour.
		return true;
	}
	
	
	@Override
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is taken from the specs, except that an unspecified spec keeps the current size,
		// since it can give 0 and createBitmap does not accept a 0 size.
		if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) mWidth = MeasureSpec.getSize(widthMeasureSpec);
		if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) mHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The bitmap is rebuilt on every measure pass, so a size change also changes the colours
		// that are picked.
		setMeasuredDimension(mWidth, mHeight);
		mMoreColorBitmap = Bitmap.createBitmap(mWidth, mHeight,Bitmap.Config.ARGB_8888);
	    init();
	};

	public interface OnColorChangedListener{
		public void colorChanged(int color);
	}
	
	/**
	 * Scans columns, then rows, inside a margin of radius+1 so that the ring fits. The break
	 * leaves only the inner loop, so a match in a later column overwrites an earlier one. With no
	 * match, the point is left unchanged.
	 */
	public void setColor(int value){//设置默认的颜色

		if(mMoreColorBitmap!=null) {
			
			for(int i=mRoundR+1;i<mMoreColorBitmap.getWidth()-mRoundR-1;i++){
				for(int j=mRoundR+1;j<mMoreColorBitmap.getHeight()-mRoundR-1;j++){
					int co = mMoreColorBitmap.getPixel(i, j);
					Log.v("shd","Color ="+co);
					if(value == mMoreColorBitmap.getPixel(i, j)){
						mClickX=i;
						mClickY=j;
						break;
					}
				}
			}
		}
		int x = 9;x = x+1;
	}
	
	/**
	 * After the bitmap is recycled, drawing or picking must not happen until onMeasure builds a
	 * new one.
	 */
	public void dispose(){
		if(mMoreColorBitmap!=null){
			mMoreColorBitmap.recycle();
		}
	}
}
