/*
 * Shows the pen settings panel, a PenView for choosing color and width, inside the same
 * arrow-pointing popup frame as PopupFrame. The constructor inflates the pen-set layout, installs
 * it as the content view and routes each PenView change first into the DrawingAttributes passed to
 * the four-argument show, then to the registered listener. Every setter and show overload is
 * overridden, so state lives in this class's own fields and its private init, placement and arrow
 * methods. Their order matches the parent: init once, compute the location, show the matching
 * arrow, then showAtLocation.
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
import android.widget.RelativeLayout;

import com.elnovex.R;
import com.elnovex.pennable.content.ink.DrawingAttributes;

public class PopupFramePenSet extends PopupFrame{
    /**
     * Same arrow table as the parent, repeated because the parent's copy is private; the row index
     * must equal the DIRECTION constants below.
     */
    private final int[][] INDICATORS = {
	    {R.id.ebenap_popup_direction_left,  1},
	    {R.id.ebenap_popup_direction_top, 0},
	    {R.id.ebenap_popup_direction_right, 1},
	    {R.id.ebenap_popup_direction_bottom, 0}
    };
    final int DIRECTION_LEFT = 0;
    final int DIRECTION_TOP = 1;
    final int DIRECTION_RIGHT = 2;
    final int DIRECTION_BOTTOM = 3;
    
    /**
     * These hide PopupFrame's private fields of the same names; the overridden setters and show
     * overloads read and write only these.
     */
    private Context mContext;
    private FrameLayout mEmbededPanel;
    private View mView;
    private int mFrameLayoutResId = -1;
    private boolean isInit = false;
    private Rect mPadding = new Rect();
    private int mWidthBorder = 0;
    private int mHeightBorder = 0;
    /**
     * Looked up once in the constructor; the pen-set layout must hold a PenView with id
     * ebenap_pen_set_color_and_width.
     */
    private PenView pageEditPenView;
    private OnPopupPenSetSelected mOnPopupPenSetSelected;
    /**
     * Updated on each color change. It stays null until the four-argument show sets it, and is
     * kept through later shows of any overload.
     */
    private DrawingAttributes mPenAttributes = null;
    
    public PopupFramePenSet(Context context) {
        super(context);
        mContext = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // Inflated without a parent; init adds it to the embedded panel on the first show.
        View poview = li.inflate(R.layout.ebenap_popup_penset, null);
        // Goes through the overridden setView, so it lands in this class's mView, which init and
        // the placement methods read.
        this.setView(poview);
        pageEditPenView=(PenView)poview.findViewById(R.id.ebenap_pen_set_color_and_width);
        // mPenAttributes is updated before the listener is called, so the listener sees attributes
        // that already carry the new color and width.
        pageEditPenView.setOnColorChange(new PenView.OnColorChange(){
        	public void OnChanged(int color, float width){
        		if(mPenAttributes!=null){
                      mPenAttributes.setColor(color);
                      mPenAttributes.setWidth(width);
        		}
        	if(mOnPopupPenSetSelected!=null){
        		mOnPopupPenSetSelected.OnChanged(color, width);
        	}
        	}
        });
        
    }

   /**
    * Only delegates to the PenView's saveCustomColor; the popup itself is unchanged.
    */
   public void setPen(){
	   pageEditPenView.saveCustomColor();
   }
  /**
   * Receives every color and width chosen in the PenView.
   */
  public interface OnPopupPenSetSelected{
      public void OnChanged(int color,float width);
  }
  public void setOnPenSetSelected(OnPopupPenSetSelected l){
	  this.mOnPopupPenSetSelected=l;
  }
    
    
    /**
     * Must be set before the first show, because init reads it only once.
     */
    @Override
    public void  setFrameLayout(int resId){
	mFrameLayoutResId = resId;
    }
    
    /**
     * The constructor already sets the pen-set view. A view set before the first show replaces it;
     * one set later is never added to the panel.
     */
    @Override
    public void setView(View view) {
        mView = view;
    }

    @Override
    public View getView() {
        return mView;
    }
    
    /**
     * Positive values override the display size in placement and clamping.
     */
    @Override
    public void  setWidhtBorder(int widthBorder){
	mWidthBorder= widthBorder;
    }
    @Override
    public void  setHeightBorder(int heightBorder){
	mHeightBorder= heightBorder;
    }
    
    @Override
    public void show(View target) {
        init();
        
        int[] location = calcLocation(target);

        showAtLocation(target, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
    }
    
    @Override
    public void show(View target,int gravity) {
	if(gravity != Gravity.TOP&&gravity != Gravity.BOTTOM){
	    throw new IllegalArgumentException("PopupContextMenu: unknown gravity"+gravity);
	}
        init();
        int[] location = calcLocationAlign(target,gravity);
        showAtLocation(target, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
    }

    /**
     * move shifts the popup further from the anchor: up for TOP, down for BOTTOM.
     */
    @Override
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
        }
        showAtLocation(target, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
    }
    
    /**
     * Places the popup like the three-argument overload, then keeps pa so later PenView changes
     * write color and width into it. pa is stored after placement and does not affect position.
     */
    public void show(View target,int gravity,int move,DrawingAttributes pa) {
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
        }
        mPenAttributes=pa;
        showAtLocation(target, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
    }
    
    /**
     * Same steps as the parent's init, except the panel's layout margins are not recorded, so
     * showDirection here only ever clears them.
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
        
        if(mView != null){
        	mEmbededPanel.addView(mView);
        }
        setContentView(contentView);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        
        // This padding is added around the measured content in both placement methods; a
        // non-nine-patch background makes the cast throw.
        NinePatchDrawable bgDrawable = (NinePatchDrawable) mEmbededPanel.getBackground();
        bgDrawable.getPadding(mPadding);
        isInit = true;
    }
    
    /**
     * Same beside-anchor rule as the parent. Example: bound 800, anchor at x=600 and 100 wide,
     * popup 300: 1000 overflows and 600>300, so x=600-300 minus the right arrow's width, with the
     * arrow on the popup's right.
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
     * Example: bound 720, anchor x=20 and 40 wide, popup 300: middle=40 is less than 150, so x=0
     * and the arrow offset is 40 minus half the arrow width, which keeps it under the anchor's
     * middle.
     */
    private int[] calcLocationAlign(View target,int gravity){
        int[] location = new int[2];
        int[] base = new int[2];
        
        //get attach view position
        target.getLocationOnScreen(base);
        //get view size
        View contentView = mView;
        int widthMeasureSpec = getScreenWidth();
        int heightMeasureSpec = getScreenHeight();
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
        // For TOP the popup's bottom sits above the anchor by the bottom arrow's height plus
        // margin; for BOTTOM the popup starts at the anchor's bottom edge.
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
     * For the right arrow this is the gap left between the popup's right edge and the anchor when
     * the popup sits on the anchor's left; a negative sum becomes 0.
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

    /**
     * For the bottom arrow, its height plus top margin, with a negative total floored at 0, is the
     * gap above the anchor for TOP gravity.
     */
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
     * Only the arrow at index direction becomes visible, is offset along its edge and raised above
     * the panel; the rest become GONE.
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
        
        // Margins are only cleared, never restored. The panel keeps its current left margin when
        // the arrow is on the left and its current top margin when it is on top, so a margin
        // cleared by an earlier call stays 0.
        RelativeLayout.LayoutParams param = 
        		(RelativeLayout.LayoutParams) mEmbededPanel.getLayoutParams();
        if(direction != DIRECTION_LEFT)
            param.leftMargin = 0;
        if(direction != DIRECTION_TOP)
            param.topMargin = 0;
    }
    
    /**
     * Uses the override when it is positive, else the default display's width; getScreenHeight
     * follows the same rule for height.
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
