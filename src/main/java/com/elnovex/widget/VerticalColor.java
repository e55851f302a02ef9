/*
 * Draws a vertical colour strip that fades from a base colour to white, with a thumb bitmap the
 * user drags up and down. onMeasure sizes the view from the measure specs and rebuilds the strip
 * from red, and setColor rebuilds it from another colour. On move and up events, the strip pixel
 * at the thumb's height is passed to the listener.
 */
package com.elnovex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.R;

public class VerticalColor extends View {
	private OnColorChangedListener mListener;
	private Bitmap mMoreColorBitmap = null;
	private Bitmap mTiaoBitmap = null;
	/**
	 * Thumb height, used to keep the thumb from running past the bottom of the view.
	 */
	private int mBitmapHeight = 0;
	
	public void setOnColorTouch(OnColorChangedListener l){
		mListener = l;
	}
	
	public VerticalColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//从ebenap_penset_verseekbar_thums.png中生成mMoreColorBitmap
		mMoreColorBitmap = ((BitmapDrawable)context.getResources()
				.getDrawable(R.drawable.ebenap_penset_verseekbar_thums)).getBitmap();
		mBitmapHeight = mMoreColorBitmap.getHeight();
	}
	
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint paint = new Paint();
		//渲染mTiaoBitmap, mMoreColorBitmap
		canvas.drawBitmap(mTiaoBitmap, 5, 0, paint);
		canvas.drawBitmap(mMoreColorBitmap, 0, mClickY, paint);

	}

	float mClickY = 100;
	int mWidth = 300;
	int mHeight = 300;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Accepts only 0 < y < mHeight minus the thumb height. With a 300 pixel view and a 20
		// pixel thumb, y must lie between 0 and 280; otherwise the thumb keeps its last position.
		if (event.getY() > 0 & event.getY() < mHeight - mBitmapHeight) {
			mClickY = event.getY();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			invalidate();
			if(mListener != null){
				// Samples column 0 at the thumb's top edge.
				int tempColor = mTiaoBitmap.getPixel(0, (int)mClickY);
				mListener.colorChanged(tempColor);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			invalidate();
			if(mListener != null){
				int tempColor = mTiaoBitmap.getPixel(0, (int)mClickY);
				mListener.colorChanged(tempColor);
			}
			break;
		}
		return true;
	}
	
	/**
	 * 用指定颜色重新生成颜色条的渐变背景
	 */
	public void setColor(int intColor) {
		if (mTiaoBitmap != null) {
			mTiaoBitmap.recycle();
		}

		mTiaoBitmap = Bitmap.createBitmap(mWidth - 10, mHeight, Bitmap.Config.ARGB_8888); 
		Paint paint = new Paint();
		
		int   c1  =  255;
		// The alpha of the input is dropped and forced to 255, so the strip is always opaque.
		int red   = (intColor >> 16) & 0xFF;
		int green = (intColor >> 8)  & 0xFF;
		int blue  = (intColor >> 0)  & 0xFF;
		int newColor=Color.argb(c1, red, green, blue);
		
		//使用两种颜色创建一个LinearGradient颜色渐出渲染器
		LinearGradient lg=new LinearGradient(0, 0, mWidth - 10, mHeight,newColor, -1,  Shader.TileMode.MIRROR );
		paint.setAntiAlias(true);
		paint.setShader(lg);
		Canvas canvas = new Canvas(mTiaoBitmap);
		canvas.drawRect(0,0,mWidth - 10,mHeight,paint);
		invalidate();
		
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(mWidth, mHeight);
		// The width must be more than 10 pixels, because createBitmap rejects a width that is not
		// positive. Each measure pass resets the strip to red.
		mTiaoBitmap = Bitmap.createBitmap(mWidth - 10, mHeight, Bitmap.Config.ARGB_8888); 
		Paint paint = new Paint();
		LinearGradient lg=new LinearGradient(0, 0, mWidth - 10, mHeight,0xffff0000, -1,  Shader.TileMode.MIRROR );
		paint.setAntiAlias(true);
		paint.setShader(lg);
		Canvas canvas = new Canvas(mTiaoBitmap);
		canvas.drawRect(0,0,mWidth - 10,mHeight,paint);
	}
	
	public interface OnColorChangedListener  
	{
		void colorChanged(int color);  
	}  
}
