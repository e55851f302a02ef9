/*
 * Places one selection handle drawable, or for the zone position a ghost shape, around a selection
 * rectangle on the ink canvas. The constructor sizes bounds from the drawable and derives
 * per-position offsets, so setPoint shifts the drawable away from an anchor point and getPoint
 * undoes that shift. setBounds either anchors the handle to a corner or edge midpoint, or
 * stretches the zone shape around the rectangle.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;

import java.util.HashSet;

public final class SVGSelectionItem extends SelectionItem {
    private HashSet<GraphicsNode> selectedNodes = new HashSet<GraphicsNode>();

    private Rect         bounds = new Rect();
    private SelectionResource selectionResource;
    private ShapeCanvasPainter ghostPainter = null;
    private int offsetX;
    private int offsetY;
    
    public SVGSelectionItem(InkCanvas canvas, int style, int position) {
        super(canvas, style, position);      
        selectionResource = canvas.getSelection().getSelectionResource();
        
        Drawable d = getDrawable();
        // getDrawable must run before computeOffsets, which reads this width and height; for the
        // zone this is the 16 by 16 ghost painter.
        bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        computeOffsets();
    }

    public void init(HashSet<GraphicsNode> selectedNodes, float x, float y) {
        this.selectedNodes.clear();
        this.selectedNodes.addAll(selectedNodes);
        setPoint(x, y);
    }

    private void anchorToRect(Rect rect) {
    	int x, y;
    	// Midpoints use integer division, so rect (0,0,11,20) at position 1 anchors at (11,10);
    	// position 7 and any unlisted value fall to the left top corner.
    	switch (mPosition) {
		case 4 : // right top
			x = rect.right;
			y = rect.top;
			break;
		case 1 : // right middle
			x = rect.right;
			y = (rect.bottom + rect.top) / 2;
			break;
		case 5 : // right bottom
			x = rect.right;
			y = rect.bottom;
			break;
		case 6 : // left bottom
			x = rect.left;
			y = rect.bottom;
			break;
		case 3 : // left middle
			x = rect.left;
			y = (rect.bottom + rect.top) / 2;
			break;
		case 0: // centre top
			x = (rect.left + rect.right) / 2;
			y = rect.top;
			break;
		case 2: // centre bottom
			x = (rect.left + rect.right) / 2;
			y = rect.bottom;
			break;
		default:
			x = rect.left;
			y = rect.top;
			break;
		}
    	
        setPoint(x, y);
    }
    
    @Override
    public void setPoint(float x, float y) {
    	// Example: a 20 by 20 handle at position 0 has offsets (-10,-20), so setPoint(100,50)
    	// moves bounds to left 90, top 30, centred above the point.
    	bounds.offsetTo(Math.round(x) + offsetX, Math.round(y) + offsetY);
        Drawable drawable = getDrawable();
        // Invalidating before and after setBounds asks for both the old and the new area to be
        // redrawn.
        drawable.invalidateSelf();
        drawable.setBounds(bounds);
        drawable.invalidateSelf();
    }
    
    public void setBounds(RectF rectf) {
    	if (mPosition == 9) { // zone
            rectf.roundOut(bounds);
            // Zone offsets are negative (-8,-8 for the ghost), so this inset grows the rectangle:
            // rectf (10,10,110,60) becomes bounds (-6,-6,126,76), matching the shape bounds below.
            bounds.inset(2 * offsetX, 2 * offsetY);
            ShapeCanvasPainter painter = (ShapeCanvasPainter)getDrawable();
            painter.setShapeBounds(rectf.left  +  offsetX * 2, 
            		               rectf.top   +  offsetY * 2, 
            		               rectf.right -  offsetX * 2, 
            		               rectf.bottom - offsetY * 2);
    	}
    	else {
    		// adjust to actual anchor point
    		Rect rect = new Rect();
    		rectf.round(rect);
    		anchorToRect(rect);
    	}
    }
    
    @Override
    public void getPoint(Point point) {
        // Adding back the offsets recovers the anchor given to setPoint, e.g. bounds (90,30) with
        // offsets (-10,-20) yields (100,50).
        point.x = bounds.left - offsetX;
        point.y = bounds.top - offsetY;
    }


    @Override
    public Drawable getDrawable() {
        Drawable drawable = selectionResource.getDrawables(mCanvas.getContext())
                .get(selectionResource.encodeKey(mStyle, mPosition));
        
        if (mPosition == 9) { // zone
        	// The ghost painter is built once and then reused in place of the looked-up drawable.
        	if (ghostPainter == null) {
	            ghostPainter = new ShapeCanvasPainter();
	            ghostPainter.setShape(Selection.ZONE_GHOST_SHAPE, 0f, 0f, 10f, 10f);	
	            ghostPainter.setIntrinsicWidth(16);
	            ghostPainter.setIntrinsicHeight(16);
            }
            drawable = ghostPainter;
        }
        return drawable;
    }

    private void computeOffsets() {
        int width = bounds.width();
        int height = bounds.height();
        // Each offset makes the drawable's matching edge or corner touch the anchor; position 5
        // and other unlisted values keep 0,0, so the drawable hangs right of and below the point.
        switch (mPosition) {
        case 0: // centre top
            offsetX = -width / 2;
            offsetY = -height;
            break;
        case 1: // right middle
            offsetX = 0;
            offsetY = -height / 2;
            break;
        case 2: // centre bottom
            offsetX = -width / 2;
            offsetY = 0;
            break;
        case 3: // left middle
            offsetX = -width;
            offsetY = -height / 2;
            break;
        case 4: // right top
            offsetX = 0;
            offsetY = -height;
            break;
        case 6: // left bottom
            offsetX = -width;
            offsetY = 0;
            break;
        case 7: // left top
            offsetX = -width;
            offsetY = -height;
            break;
        case 9 : // zone
        	offsetX = -width / 2;
        	offsetY = -height / 2;
        	break;
		default:
			offsetX= 0; offsetY = 0;
			break;
        }
    }



    @Override
    public boolean intersectsItem(float x, float y) {
        // Coordinates are truncated to int; Rect.contains includes left and top but excludes right
        // and bottom.
        return bounds.contains((int)x, (int)y);
    }
}
