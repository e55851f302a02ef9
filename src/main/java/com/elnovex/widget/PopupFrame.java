/*
 * Shows a popup window whose inflated frame wraps a caller-supplied view and draws one of four
 * arrow views pointing at an anchor view. Each show overload runs init once to build the frame,
 * then computes a screen position and arrow offset: calcLocation places the popup beside the
 * anchor, and calcLocationAlign centers it above or below. showDirection then makes only the
 * chosen arrow visible. Sizes are bounded by getScreenWidth and getScreenHeight, which the border
 * setters can override.
 */
package com.elnovex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnovex.R;

public class PopupFrame extends PopupWindow {
    /**
     * Each row pairs an arrow view id with the margin that positions it. A 0 sets leftMargin, so
     * the top and bottom arrows slide horizontally; a 1 sets topMargin, so the left and right
     * arrows slide vertically. Row order must match the DIRECTION constants, because showDirection
     * compares the row index with the direction.
     */
    private final int[][] INDICATORS = {
	    {R.id.ebenap_popup_direction_left,  1},
	    {R.id.ebenap_popup_direction_top, 0},
	    {R.id.ebenap_popup_direction_right, 1},
	    {R.id.ebenap_popup_direction_bottom, 0}
    };
    /**
     * Each direction names the popup edge that carries the arrow: LEFT means the arrow is on the
     * popup's left, so the popup sits to the right of the anchor.
     */
    final int DIRECTION_LEFT = 0;
    final int DIRECTION_TOP = 1;
    final int DIRECTION_RIGHT = 2;
    final int DIRECTION_BOTTOM = 3;
    
    private Context mContext;
    private FrameLayout mEmbededPanel;
    private View mView;
    /**
     * init uses this layout instead of the default frame. Any value not greater than zero,
     * including the default -1, selects the default.
     */
    private int mFrameLayoutResId = -1;
    private boolean isInit = false;
    /**
     * Padding of the panel's nine-patch background. It is added to the content's measured size to
     * get the frame's outer size.
     */
    private Rect mPadding = new Rect();
    /**
     * Panel margins read from the inflated layout, kept so showDirection can restore them when the
     * arrow is on the left or top.
     */
    private int mPanelLeftMargin = 0;
    private int mPanelTopMargin = 0;
    /**
     * Bounds override in pixels. When greater than zero, it replaces the display size in every
     * placement and clamping step.
     */
    private int mWidthBorder = 0;
    private int mHeightBorder = 0;
    
    public PopupFrame(Context context) {
        super(context);
        mContext = context;
    }

    public void  setFrameLayout(int resId){
	mFrameLayoutResId = resId;
    }
   
    /**
     * The view is added to the embedded panel at the first init, so it must be set, non-null,
     * before the first show; both placement methods measure it directly.
     */
    public void setView(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }
    
    public void  setWidhtBorder(int widthBorder){
	mWidthBorder= widthBorder;
    }
    public void  setHeightBorder(int heightBorder){
	mHeightBorder= heightBorder;
    }
    
    /**
     * Uses LEFT|TOP gravity with screen coordinates, because calcLocation builds its result from
     * getLocationOnScreen.
     */
    public void show(View target) {
        init();
        
        int[] location = calcLocation(target);

        showAtLocation(target, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
    }
    
    
    /**
     * Only exactly Gravity.TOP or Gravity.BOTTOM pass; combined values such as TOP with a
     * horizontal flag are rejected.
     */
    public void show(View target,int gravity) {
	if(gravity != Gravity.TOP&&gravity != Gravity.BOTTOM){
	    throw new IllegalArgumentException("PopupContextMenu: unknown gravity"+gravity);
	}
        init();
        int[] location = calcLocationAlign(target,gravity);
        showAtLocation(target, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
    }

    /**
     * move pushes the popup further from the anchor: for TOP it subtracts from y, lifting the
     * popup, and for BOTTOM it adds to y.
     */
    public void show(View target,int gravity,int move) {
	if(gravity != Gravity.TOP&&gravity != Gravity.BOTTOM){
	    throw new IllegalArgumentException("PopupContextMenu: unknown gravity"+gravity);
	}
        init();
        int[] location = calcLocationAlign(target,gravity);
        switch (gravity){
        case Gravity.LEFT: location[0]-=move;  break;
        case Gravity.RIGHT: location[0]+=move; break;
        case Gravity.TOP:location[1]-=move; break;
        case Gravity.BOTTOM:location[1]+=move;break;
            default:break;
        }
        showAtLocation(target, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
    }

    /**
     * Runs its body only once per instance. The frame must contain a FrameLayout with id
     * ebenap_embeded_panel inside a RelativeLayout, with a nine-patch background, otherwise the
     * casts below fail.
     */
    private void init(){
        if(isInit){
            return;
        }
    	LayoutInflater inflater = 
    			(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(
        		(mFrameLayoutResId > 0) ? mFrameLayoutResId : R.layout.ebenap_popup_frame, 
        		null, false);
        mEmbededPanel = (FrameLayout) contentView.findViewById(R.id.ebenap_embeded_panel);
        RelativeLayout.LayoutParams panelParam =
        		(RelativeLayout.LayoutParams) mEmbededPanel.getLayoutParams();
        mPanelLeftMargin = panelParam.leftMargin;
        mPanelTopMargin = panelParam.topMargin;
        
        if(mView != null){
        	mEmbededPanel.addView(mView);
        }
        
        setContentView(contentView);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        
        NinePatchDrawable bgDrawable = (NinePatchDrawable) mEmbededPanel.getBackground();
        bgDrawable.getPadding(mPadding);
        
        isInit = true;
    }
    
    /**
     * Prefers the anchor's right side, then its left side, then the screen's left edge. Example:
     * bound 1080, anchor at x=100 and 200 wide, popup 500 wide: 100+200+500=800 fits, so x=300
     * with the left arrow. With the anchor at x=700 the sum is 1400 and overflows; 700>500, so
     * x=700-500 minus the right arrow's width.
     */
    private int[] calcLocation(View target){
        int[] location = new int[2];
        int[] base = new int[2];
        
        //get attach view position
        target.getLocationOnScreen(base);
        
        //get view size
        View contentView = mView;
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getScreenWidth(), 
        		MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(getScreenHeight(),
        		MeasureSpec.AT_MOST);
        // Measured AT_MOST the bounds so oversized content is capped; the sums below are clamped
        // again because padding is added after measuring.
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        int virtualWidth = contentView.getMeasuredWidth() + mPadding.left + mPadding.right;
        virtualWidth = (virtualWidth <= getScreenWidth())? virtualWidth : getScreenWidth();
        int virtualHeight = contentView.getMeasuredHeight() + mPadding.top + mPadding.bottom;
        virtualHeight = (virtualHeight <= getScreenHeight())? virtualHeight : getScreenHeight();
        
        int direction = DIRECTION_LEFT;
        int offset = 0;
        View indicator = getContentView().findViewById(R.id.ebenap_popup_direction_left);
        indicator.measure(widthMeasureSpec, heightMeasureSpec);
        
        if(base[0] + target.getWidth() + virtualWidth <= getScreenWidth()){
        	//left position is ok
        	location[0] = base[0] + target.getWidth();
        	direction = DIRECTION_LEFT;
        } else if(base[0] > virtualWidth){
        	//right position is ok
        	location[0] = base[0] - virtualWidth - getIndicatorWidth(R.id.ebenap_popup_direction_right);
        	direction = DIRECTION_RIGHT;
        } else{
        	//must cover anchor
        	location[0] = 0;
        	direction = DIRECTION_LEFT;
        }
        
        // just basing upon vertical.
        if(base[1] + virtualHeight <= getScreenHeight()){
                location[1] = base[1];
                offset = mPadding.top + 20;
        } else if(base[1] + target.getHeight() >= getScreenHeight()){
                location[1] = getScreenHeight() - virtualHeight;
                offset = virtualHeight - mPadding.bottom - 40 - indicator.getMeasuredHeight();
        } else {
                location[1] = base[1] + target.getHeight() - virtualHeight - target.getHeight() /2 ;
                offset = virtualHeight - mPadding.bottom - 20 - indicator.getMeasuredHeight();
        }
        
        showDirection(direction,offset);
        
        return location;
    }
    /**
     * Centers the popup on the anchor's horizontal middle and clamps it to either screen edge; the
     * three branches cover every case. Example: bound 1080, anchor x=1000 and 60 wide, popup 400:
     * middle=1030 with only 50 px to its right, so x=680 and the arrow offset is 350 minus half
     * the arrow width.
     */
    private int[] calcLocationAlign(View target,int gravity){
        int[] location = new int[2];
        int[] base = new int[2];
        
        //get attach view position
        target.getLocationOnScreen(base);
        //get view size
        View contentView = mView;
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getScreenWidth(), 
        		MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(getScreenHeight(),
        		MeasureSpec.AT_MOST);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        int virtualWidth = contentView.getMeasuredWidth() + mPadding.left + mPadding.right;
        virtualWidth = (virtualWidth <= getScreenWidth())? virtualWidth : getScreenWidth();
        int virtualHeight = contentView.getMeasuredHeight() + mPadding.top + mPadding.bottom;
        virtualHeight = (virtualHeight <= getScreenHeight())? virtualHeight : getScreenHeight();
        
        View indicator = getContentView().findViewById(R.id.ebenap_popup_direction_top);
        indicator.measure(widthMeasureSpec, heightMeasureSpec);
        
        int offset = 0;

        int middle = base[0] + target.getWidth()/2;//the center of icon
        
        if(middle >=virtualWidth/2&&getScreenWidth() - middle >=  virtualWidth/2){
        	//centered on the anchor
        	location[0] = middle - virtualWidth/2;
        	offset = virtualWidth/2-indicator.getMeasuredWidth()/2;
        } else if(middle < virtualWidth/2){
        	//pinned to the left screen edge
        	location[0] = 0 ;
        	offset = middle -indicator.getMeasuredWidth()/2;
        } else if(getScreenWidth()-middle <  virtualWidth/2){
        	//pinned to the right screen edge
        	location[0] = getScreenWidth() - virtualWidth;
        	offset = middle - location[0] -indicator.getMeasuredWidth()/2;
        }

        int direction = DIRECTION_LEFT;
        // TOP places the popup above the anchor, leaving room for the bottom arrow; BOTTOM places
        // it directly below the anchor, with the top arrow.
        if((gravity&Gravity.TOP) == Gravity.TOP){
            location[1] = base[1] - virtualHeight - getIndicatorHeight(R.id.ebenap_popup_direction_bottom);
            direction = DIRECTION_BOTTOM;
        }else  if((gravity&Gravity.BOTTOM) == Gravity.BOTTOM){
	    location[1] = base[1] + target.getHeight();
	    direction = DIRECTION_TOP;
        }
        showDirection(direction,offset);
        
        return location;
    }
    
    /**
     * For the right arrow, its left margin is added and a negative sum becomes 0. Example: width
     * 30 with margin -10 gives 20; with margin -40 it gives 0.
     */
    private int getIndicatorWidth(int id){
    	int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getScreenWidth(), 
    			MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(getScreenHeight(),
        		MeasureSpec.AT_MOST);
        
    	View indicator = getContentView().findViewById(id);
    	indicator.measure(widthMeasureSpec, heightMeasureSpec);
    	switch (id) {
        case R.id.ebenap_popup_direction_right:
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            int width = indicator.getMeasuredWidth() + param.leftMargin;
    		return (width > 0) ? width : 0;
        default:
    		return indicator.getMeasuredWidth();
        }
    }

    private int getIndicatorHeight(int id){
    	int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getScreenWidth(), 
    			MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(getScreenHeight(),
        		MeasureSpec.AT_MOST);
        
    	View indicator = getContentView().findViewById(id);
    	indicator.measure(widthMeasureSpec, heightMeasureSpec);
    	switch (id){
    	   case R.id.ebenap_popup_direction_bottom:
    		   RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
    		   int height = indicator.getMeasuredHeight() + param.topMargin;
    		   return height>0?height:0;
    	   default: return indicator.getMeasuredHeight();
    	}
    }
    
    /**
     * Shows only the arrow whose row equals direction, moves it by offset along its edge and
     * raises it; every other arrow becomes GONE.
     */
    private void showDirection(int direction, int offset){
        for (int i = 0; i < INDICATORS.length; i++) {
			View view = getContentView().findViewById(INDICATORS[i][0]);
			if(i == direction){
				RelativeLayout.LayoutParams param = 
						(RelativeLayout.LayoutParams) view.getLayoutParams();
				if(INDICATORS[i][1] == 0)
					param.leftMargin = offset;
				else
					param.topMargin = offset;
				view.bringToFront();
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
        
        // The panel keeps its layout margin only on the side holding the arrow, so no margin is
        // left on a side without an arrow.
        RelativeLayout.LayoutParams param = 
        		(RelativeLayout.LayoutParams) mEmbededPanel.getLayoutParams();
        param.leftMargin = (direction == DIRECTION_LEFT) ? mPanelLeftMargin : 0;
        param.topMargin = (direction == DIRECTION_TOP) ? mPanelTopMargin : 0;
    }
    
    /**
     * Returns the override when it is positive, else the default display's width.
     */
    private int getScreenWidth(){
    	return (mWidthBorder > 0) ? mWidthBorder :  ((WindowManager) mContext.getSystemService(
			Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }
    private int getScreenHeight(){
    	return (mHeightBorder > 0) ? mHeightBorder : ((WindowManager) mContext.getSystemService(
			Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }
}
