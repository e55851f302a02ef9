/*
 * Builds the handle sets placed around selected nodes and keeps a lookup of corner handle
 * drawables. A style and a position are packed into one integer key for that lookup, and the map
 * is filled on first use. The single-node builders share one DefaultActionPainter, set up from the
 * node's bounds, transform and the canvas view matrix, among all their handles. The text-box
 * builder adds no south-west handle. The multi-node builder instead places plain SVGSelectionItem
 * handles at the corners of a given rectangle.
 */
package com.elnovex.widget.inkEditor.selection;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.resource.Res;

import java.util.HashMap;
import java.util.HashSet;

public class SelectionResource {
    
    /**
     * Shifting by 8 leaves the low 8 bits for the position.
     */
    private static final int KEY_SHIFT = 8;
    
    int encodeKey(int style, int position){
        // For example, SELECTION_DOWN_STYLE (8) with NORTH_WEST (7) gives (8 << 8) | 7 = 2055.
        // AROUND always maps to 9 whatever the style.
        return position == SelectionItem.AROUND ? position : (style << KEY_SHIFT) | position;
    }

    Drawable loadDrawable(Resources res, int resId, int selectionItemPosition) {
        return res.getDrawable(resId);
    }

    private HashMap<Integer, Drawable> drawableMap;

    /**
     * The map is built on the first call and the same instance is returned afterwards. It holds
     * eight entries, an up and a down drawable for each of the four corners, so any other key
     * finds nothing.
     */
    HashMap<Integer, Drawable> getDrawables(Context context) {
        if (drawableMap == null) {
            drawableMap = new HashMap<Integer, Drawable>();
            drawableMap.put(encodeKey(SelectionItem.SELECTION_UP_STYLE, SelectionItem.NORTH_WEST), Res.northwest_up);
            drawableMap.put(encodeKey(SelectionItem.SELECTION_DOWN_STYLE, SelectionItem.NORTH_WEST), Res.northwest_down);
            drawableMap.put(encodeKey(SelectionItem.SELECTION_UP_STYLE, SelectionItem.SOUTH_EAST), Res.southeast_up);
            drawableMap.put(encodeKey(SelectionItem.SELECTION_DOWN_STYLE, SelectionItem.SOUTH_EAST), Res.southeast_down);
            drawableMap.put(encodeKey(SelectionItem.SELECTION_UP_STYLE, SelectionItem.SOUTH_WEST), Res.southwest_up);
            drawableMap.put(encodeKey(SelectionItem.SELECTION_DOWN_STYLE, SelectionItem.SOUTH_WEST), Res.southwest_down);
            drawableMap.put(encodeKey(SelectionItem.SELECTION_DOWN_STYLE, SelectionItem.NORTH_EAST), Res.northeast_down);
            drawableMap.put(encodeKey(SelectionItem.SELECTION_UP_STYLE, SelectionItem.NORTH_EAST), Res.northeast_up);
        }
        return drawableMap;
    }
    
    /**
     * Creates three corner handles plus AROUND, and passes 8 to the painter where the single-node
     * builder passes 5.
     */
    public HashSet<SelectionItem> getTextBoxSelectionItems(InkCanvas svgCanvas, GraphicsNode node, RectF rect) {
        HashSet<SelectionItem> items = new HashSet<SelectionItem>();
        
        DefaultActionPainter actionPainter = new DefaultActionPainter(node);
        actionPainter.init(node.getPrimitiveBounds(), node.getTransform(), 8);
        actionPainter.setViewTransform(svgCanvas.mViewMatrix);

        DynamicSVGSelectionItem northWestItem = new DynamicSVGSelectionItem(svgCanvas, SelectionItem.NORTH_WEST, SelectionItem.SELECTION_UP_STYLE, actionPainter);
        DynamicSVGSelectionItem southEastItem = new DynamicSVGSelectionItem(svgCanvas, SelectionItem.SOUTH_EAST, SelectionItem.SELECTION_UP_STYLE, actionPainter);
        DynamicSVGSelectionItem northEastItem = new DynamicSVGSelectionItem(svgCanvas, SelectionItem.NORTH_EAST, SelectionItem.SELECTION_UP_STYLE, actionPainter); 

        // One PointF is reused for every corner, so each handle's init runs before the next getter
        // overwrites it.
        PointF t = new PointF();
        actionPainter.getLeftTopPoint(t);
        northWestItem.init(t);
        items.add(northWestItem);

        actionPainter.getRightBottomPoint(t);
        southEastItem.init(t);
        items.add(southEastItem);

        actionPainter.getRightTopPoint(t);
        northEastItem.init(t);
        items.add(northEastItem);
        
        // AROUND receives no init point; it uses NONE_STYLE and shares the painter with the corner
        // handles.
        DynamicSVGSelectionItem around = new DynamicSVGSelectionItem(svgCanvas, SelectionItem.AROUND, SelectionItem.NONE_STYLE, actionPainter);
        items.add(around);

        return items;
    }
    
    public HashSet<SelectionItem> getSelectionItems(InkCanvas svgCanvas,
            GraphicsNode node, RectF rect) {
        HashSet<SelectionItem> items = new HashSet<SelectionItem>();
        
        // All five handles receive this same painter instance.
        DefaultActionPainter actionPainter = new DefaultActionPainter(node);
        actionPainter.init(node.getPrimitiveBounds(), node.getTransform(), 5);
        actionPainter.setViewTransform(svgCanvas.mViewMatrix);

        DynamicSVGSelectionItem northWestItem = new DynamicSVGSelectionItem(svgCanvas, SelectionItem.NORTH_WEST, SelectionItem.SELECTION_UP_STYLE, actionPainter);
        DynamicSVGSelectionItem southEastItem = new DynamicSVGSelectionItem(svgCanvas, SelectionItem.SOUTH_EAST, SelectionItem.SELECTION_UP_STYLE, actionPainter);
        DynamicSVGSelectionItem southWestItem = new DynamicSVGSelectionItem(svgCanvas, SelectionItem.SOUTH_WEST, SelectionItem.SELECTION_UP_STYLE, actionPainter);
        DynamicSVGSelectionItem northEastItem = new DynamicSVGSelectionItem(svgCanvas, SelectionItem.NORTH_EAST, SelectionItem.SELECTION_UP_STYLE, actionPainter); 

        PointF t = new PointF();
        actionPainter.getLeftTopPoint(t);
        northWestItem.init(t);
        items.add(northWestItem);

        actionPainter.getRightBottomPoint(t);
        southEastItem.init(t);
        items.add(southEastItem);

        actionPainter.getLeftBottomPoint(t);
        southWestItem.init(t);
        items.add(southWestItem);

        actionPainter.getRightTopPoint(t);
        northEastItem.init(t);
        items.add(northEastItem);
        
        DynamicSVGSelectionItem around = new DynamicSVGSelectionItem(svgCanvas, SelectionItem.AROUND, SelectionItem.NONE_STYLE, actionPainter);
        items.add(around);

        return items;
    }

    public HashSet<SelectionItem> getSelectionItems(InkCanvas svgCanvas,
            HashSet<GraphicsNode> nodes, RectF rect) {
        HashSet<SelectionItem> items = new HashSet<SelectionItem>();

        // These handles take no painter; they are placed directly at the rectangle's corners. For
        // rect (10, 20, 110, 70), NW is at (10, 20), SE at (110, 70), SW at (10, 70) and NE at
        // (110, 20).
        SVGSelectionItem northWestItem = new SVGSelectionItem(svgCanvas, SelectionItem.NORTH_WEST, SelectionItem.SELECTION_UP_STYLE);
        SVGSelectionItem southEastItem = new SVGSelectionItem(svgCanvas, SelectionItem.SOUTH_EAST, SelectionItem.SELECTION_UP_STYLE);
        SVGSelectionItem southWestItem = new SVGSelectionItem(svgCanvas, SelectionItem.SOUTH_WEST, SelectionItem.SELECTION_UP_STYLE);
        SVGSelectionItem northEastItem = new SVGSelectionItem(svgCanvas, SelectionItem.NORTH_EAST, SelectionItem.SELECTION_UP_STYLE); 

        northWestItem.init(nodes, rect.left, rect.top);
        items.add(northWestItem);

        southEastItem.init(nodes, rect.right, rect.bottom);
        items.add(southEastItem);

        southWestItem.init(nodes, rect.left, rect.bottom);
        items.add(southWestItem);

        northEastItem.init(nodes, rect.right, rect.top);
        items.add(northEastItem);

        SVGSelectionItem around = new SVGSelectionItem(svgCanvas, SelectionItem.AROUND, SelectionItem.NONE_STYLE);
        // AROUND receives the whole rectangle rather than a single point.
        around.setBounds(rect);
        items.add(around);

        return items;
    }
}
