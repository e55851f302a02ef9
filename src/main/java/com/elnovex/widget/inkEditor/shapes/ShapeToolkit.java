/*
 * Static helpers for shape editing: finding the module that handles a node, angle math between two
 * vectors, building undo actions, and mapping points and bounds through matrices. TMP_POINT and
 * tmpPoints are shared static buffers. Each call to getAngleSincos or mapPointWithMatrix
 * overwrites them, so concurrent calls would corrupt each other's values.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;

import java.util.HashSet;

public class ShapeToolkit 
{
     static final PointF TMP_POINT = new PointF();
    
     static final float[] tmpPoints = new float[2];  
    
    /**
     * Returns the first module in the context's set whose isElementTypeSupported accepts the node,
     * or null for a null node or no match. The set is a HashSet with no fixed order, so if several
     * modules accept a node, which one is returned is not fixed.
     */
    public static AbstractShape getShapeModule(InkContext esv, GraphicsNode selectedShape) {
    	if (selectedShape != null) {
	    	// Find the module that can handle the selected shape.
	    	HashSet<AbstractShape> shapes = esv.getShapeModules();
	    	for (AbstractShape shapeModule : shapes) {
	    		if (shapeModule.isElementTypeSupported(selectedShape)) {
	    			return shapeModule;
	    		}
	    	}
    	}

    	return null;
    }
    
    /**
     * Returns the sine (in x) and cosine (in y) of the angle from v1 to v2 about vOri, in the
     * shared TMP_POINT. Example: with origin (0,0), v1 (1,0) and v2 (0,1), both squared lengths
     * are 1, so v is 1, sin is 1 and cos is 0. If either vector has zero length, both results are
     * NaN.
     */
    public static PointF getAngleSincos(
            PointF vOri, PointF v1, PointF v2) {
        float x0 = vOri.x;
        float y0 = vOri.y;
        float x1 = v1.x;
        float y1 = v1.y;
        float x2 = v2.x;
        float y2 = v2.y;

        // (x1,y1) - vOri and (x2,y2) - (x0,y0) are two vectors.
        x1 -= x0;
        y1 -= y0;
        x2 -= x0;
        y2 -= y0;
        float l1 = x1 * x1 + y1 * y1;
        float l2 = x2 * x2 + y2 * y2;
        float v = (float) Math.sqrt(l1 * l2);
        float sin = (x1 * y2 - x2 * y1) / v;
        float cos = (x1 * x2 + y1 * y2) / v;

        TMP_POINT.x = sin;
        TMP_POINT.y = cos;

        return TMP_POINT;
    }
    
    /**
     * This form reuses executeRunnable as the redo step.
     */
    public static UndoRedoAction getUndoRedoAction( String text, 
                                                       Runnable executeRunnable, 
                                                       Runnable undoRunnable, 
                                                       HashSet<GraphicsNode> elements )  
    {
        return new UndoRedoAction( text, executeRunnable, undoRunnable, executeRunnable, elements);
    }

    public static UndoRedoAction getUndoRedoAction(String text, Runnable executeRunnable,
            Runnable undoRunnable, Runnable redoRunnable, HashSet<GraphicsNode> elements) {
        return new UndoRedoAction(text, executeRunnable, undoRunnable, redoRunnable, elements);
    }
    
    /**
     * The x and y values pass through the shared tmpPoints array, and the mapped values are
     * written into point.
     */
    public static void mapPointWithMatrix(float x, float y, Matrix m, PointF point) {
        tmpPoints[0] = x;
        tmpPoints[1] = y;
        m.mapPoints(tmpPoints);
        point.set(tmpPoints[0], tmpPoints[1]);
    }
    
    /**
     * The global bounds are copied before mapping to view coordinates, so the rectangle returned
     * by getNodeBounds is not changed.
     */
    public static RectF mapShapeBounds(InkCanvas svgCanvas, GraphicsNode shape) {
        RectF orgBounds = ShapeToolkit.getNodeBounds(shape);
        RectF bounds = new RectF(orgBounds);
        svgCanvas.mViewMatrix.mapRect(bounds);
        return bounds;
    }
    
    public static RectF getNodeBounds(GraphicsNode shape) {
        return shape.getGlobalBounds();
    }
    
    /**
     * Returns null when the node is null or has no geometry bounds; otherwise returns a copy
     * mapped by the canvas view matrix.
     */
    public static RectF getNodeGeometryBounds(InkCanvas svgCanvas, GraphicsNode node){
        RectF orgBoundsF = ShapeToolkit.getNodeGeometryBounds(node);
        if(orgBoundsF != null){
       
        RectF bounds = new RectF(ShapeToolkit.getNodeGeometryBounds(node));
        svgCanvas.mViewMatrix.mapRect(bounds);
        return bounds;
        }
        return null;
    }

  
    public static RectF getNodeGeometryBounds(GraphicsNode shape) {  
    	RectF bounds = null;
    	if (shape != null) {
    		bounds = shape.getGlobalGeometryBounds();
    	}
        return bounds;
    }

    public static Path getNodeOutline(GraphicsNode shape) {  
        Path bounds = null;  
        if (shape != null) {  
            bounds = shape.getGlobalOutline();
        }
        return bounds;
    }
    
}
