package com.elnovex.widget.a.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;

import com.elnovex.widget.editor.ShapeEditor;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.a.undo.UndoableAction;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashSet;

public class InkActionUtils 
{
     /**
      * Shared scratch objects: results are overwritten by the next call and are not safe across
      * threads.
      */
     static final PointF TMP_POINT = new PointF();
    
     static final float[] tmpPoints = new float[2];  
    
    /**
     * Returns the first tool in the editor's set that accepts the shape, or null for a null shape
     * or when none accepts it. Set order is not defined, so when several tools accept, the choice
     * is arbitrary.
     */
    public static ElementTool findShapeModule(ShapeEditor esv, SceneNode selectedShape) {
    	if (selectedShape != null) {
	    	// Find the module that can handle the selected shape.
	    	HashSet<ElementTool> shapes = esv.getShapes();
	    	for (ElementTool shapeModule : shapes) {
	    		if (shapeModule.canHandle(selectedShape)) {
	    			return shapeModule;
	    		}
	    	}
    	}

    	return null;
    }
    
    /**
     * Returns (sin, cos) of the signed angle from v1 to v2 about vOri, e.g. vOri (0,0), v1 (1,0),
     * v2 (0,2) gives v = 2, sin = 1, cos = 0. A zero-length vector divides by zero and gives NaN.
     * The result is the shared TMP_POINT, so copy it before calling again.
     */
    public static PointF computeAngleVector(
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
        float v = FloatMath.sqrt(l1 * l2);
        float sin = (x1 * y2 - x2 * y1) / v;
        float cos = (x1 * x2 + y1 * y2) / v;

        TMP_POINT.x = sin;
        TMP_POINT.y = cos;

        return TMP_POINT;
    }
    
    public static UndoableAction createUndoRedoAction( String text, 
                                                       Runnable executeRunnable, 
                                                       Runnable undoRunnable, 
                                                       HashSet<SceneNode> elements )  
    {
        // Redo uses the same runnable as execute.
        UndoableAction action = new UndoableAction( text, executeRunnable, undoRunnable, executeRunnable, elements);
        return action;
    }
    
    /**
     * Writes into the caller's point; the scratch array is shared.
     */
    public static void mapPointWithMatrix(float x, float y, Matrix m, PointF point) {
        tmpPoints[0] = x;
        tmpPoints[1] = y;
        m.mapPoints(tmpPoints);
        point.set(tmpPoints[0], tmpPoints[1]);
    }
    
    public static RectF mapShapeBounds(OverlayCanvas svgCanvas, SceneNode shape) {
        RectF orgBounds = InkActionUtils.getShapeBounds(shape);
        RectF bounds = new RectF(orgBounds);
        // Maps a copy so the node's own bounds stay untouched.
        svgCanvas.matrix.mapRect(bounds);
        return bounds;
    }
    
    public static RectF getShapeBounds(SceneNode shape) {
        RectF rectF = shape.getParentBounds();  
        return rectF;
    }
    
    /**
     * Returns null when the node is null or has no tight bounds.
     */
    public static RectF mapNodeBounds(OverlayCanvas svgCanvas, SceneNode node){
        RectF orgBoundsF = InkActionUtils.getNodeRect(node);
        if(orgBoundsF != null){
       
        RectF bounds = new RectF(InkActionUtils.getNodeRect(node));
        svgCanvas.matrix.mapRect(bounds);
        return bounds;
        }
        return null;
    }

  
    public static RectF getNodeRect(SceneNode shape) {  
    	RectF bounds = null;
    	if (shape != null) {
    		bounds = shape.getTightBounds();
    	}
        return bounds;
    }

    public static Path getNodePath(SceneNode shape) {  
        Path bounds = null;  
        if (shape != null) {  
            bounds = shape.getTransformedPath();
        }
        return bounds;
    }
    
}
