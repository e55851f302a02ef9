/*
 * Base for shape editing modules: subclasses handle drawing and hover events, and this class
 * previews and then commits translate, resize and rotate gestures on the first node of a node set.
 * While a gesture runs, a show method attaches a ShapeCanvasPainter to paint layer 2 and may hide
 * the real node. The matching validate method detaches the painter, shows the node again and
 * returns an undo/redo action that swaps the node's transform. mInActionMovie and mInTransform
 * carry this state between calls, so each run of show calls must end with its validate call.
 * Resize splits the dragged corner by the law of sines, and rotation and skew pivot on the bounds
 * centre.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;
import com.elnovex.widget.inkEditor.selection.SelectionItem;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.HashSet;

public abstract class AbstractShape {
	/**
	 * Event codes passed as the state argument of notifyDrawingAction.
	 */
	public static final int DRAWING_MOUSE_PRESSED        = 0;
	public static final int DRAWING_MOUSE_RELEASED       = 1;
	public static final int DRAWING_MOUSE_DRAGGED        = 2;
	public static final int DRAWING_MOUSE_MOVED          = 3;
	public static final int DRAWING_MOUSE_DOUBLE_CLICK   = 4;
	public static final int DRAWING_END                  = 5;
	public static final int DRAWING_MOUSE_WITH_ALT       = 6;

	/**
	 * A translate preview starts only after the drag covers this many units on either axis.
	 */
	protected static final int MOVE_MIN_DISTANCE = 5;
	/**
	 * Smallest width and height the rectangle-based resize will produce.
	 */
	protected static final float SHAPE_MIN_SIZE = 5;

	/**
	 * Labels given to undo/redo entries; they start empty, so each subclass sets its own.
	 */
	protected String       shapeModuleId = "";
    protected String mCreateUndoRedoLabel = "";
    protected String mTranslateUndoRedoLabel = "";
    protected String mResizeUndoRedoLabel = "";
    protected String mRotateUndoRedoLabel = "";
    protected String mSkewUndoRedoLabel = "";
    protected InkContext  mInkContext;
    protected InkCanvas   mInkCanvas;
    protected ShapeCanvasPainter mActionsPainter;
    protected Path mOutlinePath;
    
    /**
     * mInActionMovie is true while the preview painter is attached to the canvas; mInTransform is
     * true once a translate drag has passed MOVE_MIN_DISTANCE.
     */
    protected boolean mInActionMovie = false;
    protected boolean mInTransform = false;
	protected RectF   mOutlineBounds = new RectF();

	/**
	 * Scratch objects reused across calls; getRotationSkewCenterPoint returns mTmpPointF itself,
	 * and getResizeTransform writes into mTmpRectF.
	 */
	protected PointF mTmpPointF = new PointF();
	protected RectF mTmpRectF = new RectF();
	/**
	 * Constructor
	 * @param context The InkContext instance
	 */
	public AbstractShape(InkContext context) {
		mInkContext = context;
		mInkCanvas  = mInkContext.getInkCanvas();
	}

	/**
	 * Get the id of the shape module
	 * @return The id of the shape module
	 */
	public String getId () {
		return this.shapeModuleId;
	}

	/**
	 * The function should be called to notify mouse events if the item is being drawn.
	 * @param event Motion event {@link android.view.MotionEvent MotionEvent}
	 * @param state Event type. One of DRAWING_MOUSE_PRESSED, 
	 * DRAWING_MOUSE_RELEASED,DRAWING_MOUSE_DRAGGED,
	 * DRAWING_MOUSE_MOVED,DRAWING_MOUSE_DOUBLE_CLICK, DRAWING_END
	 * @return True if the event has been handled by the shape or false
	 * otherwise.
	 */
	public abstract boolean notifyDrawingAction(MotionEvent event, int state);
	
	/**
	 * The function should called to notify mouse events if mouse hovering.
	 * @param event The motion event {@link android.view.MotionEvent MotionEvent}
	 * @return True if the event has been handled by the shape or false
	 * otherwise.
	 */
	public abstract boolean notifyHoveringAction(MotionEvent event);

	/**
	 * This method should be called when the ink editor instance 
	 * is no longer needed.
	 */
	public abstract void dispose ();
	
	public void resetEdit() {
	}
	
	public void notifyDrawingMode() {
		// Registers this module with the selection manager as the shape that receives drawing
		// input.
		mInkContext.getSelectionManager().setSelectionMode(1, this);
	}
	
	public void resetDrawing() {
		// Hands drawing back to the context's default shape module.
		mInkContext.getSelectionManager().setDrawingShape(mInkContext.mDefaultShapeModule);
	}

	public abstract boolean isElementTypeSupported (GraphicsNode node);

	/**
	 * Get the level count of this drawing utility
	 * @return The level count of this drawing utility
	 */
	public int getLevelCount() {
		// Default level count for modules that do not override it.
		return 2;
	}
	
	public HashSet<SelectionItem> getSelectionItems(HashSet<GraphicsNode> nodes, int selectLevel) {
		// The default returns null rather than an empty set.
		return null;
	}
    public InkCanvas getInkCanvas() {
        return mInkCanvas;
    }
	
    /**
     * The first call sets up the painter from the node outline without its transform and registers
     * it on layer 2. Since isOriginalShapeVisible(null) is false by default, the real node is also
     * hidden. Example: begin (10,10) and end (13,16) give dy 6, which passes the threshold of 5,
     * so the preview moves to the outline's left+3, top+6. Once mInTransform is set, later moves
     * update the preview even if they fall back under the threshold.
     */
    public void showTranslateAction( HashSet<GraphicsNode> nodes, 
    		PointF mouseBegin, PointF mouseEnd) {
		if (!mInActionMovie) {
			initActionsPainter(nodes, false);
			mActionsPainter.setViewTransform(mInkCanvas.mViewMatrix);
			mInkCanvas.addLayerPaintListener(2, mActionsPainter);
			mInActionMovie = true;
    		if(!isOriginalShapeVisible(null)) {
    			mInkCanvas.getSvgBrowser().showShapeNode(nodes.iterator().next(), false);
    		}
		} 
		
		if(mInTransform || (Math.abs(mouseEnd.x - mouseBegin.x) >= MOVE_MIN_DISTANCE)
				|| (Math.abs(mouseEnd.y - mouseBegin.y) >= MOVE_MIN_DISTANCE)) {
    		mInTransform = true;
			mActionsPainter.setPosition(mOutlineBounds.left + mouseEnd.x - mouseBegin.x, 
					mOutlineBounds.top + mouseEnd.y - mouseBegin.y);
		}
    }
    
    /**
     * Creates the painter only once and reuses it. The outline comes from getOutline, which
     * subclasses may override.
     */
    protected void initTranslatePainter(HashSet<GraphicsNode> nodes) {
    	if(mActionsPainter == null) {
    		mActionsPainter = new ShapeCanvasPainter();
    	}
    	Path outline = getOutline(nodes.iterator().next());
    	outline.computeBounds(mOutlineBounds, true);
		mActionsPainter.setShape(outline, mOutlineBounds);
		mActionsPainter.setPosition(mOutlineBounds.left, mOutlineBounds.top);
		mActionsPainter.setColor(Color.BLUE);
		mActionsPainter.setStrokeWidth(1.0f);
    }
    
    /**
     * With applyNodeTransform the painter gets the untransformed outline plus the node's matrix.
     * Without it, the outline and its bounds in mOutlineBounds set the preview's start position,
     * which showTranslateAction then offsets.
     */
    protected void initActionsPainter(HashSet<GraphicsNode> nodes,boolean applyNodeTransform) {
    	if(mActionsPainter == null) {
    		mActionsPainter = new ShapeCanvasPainter();
    	}
    	
    	// An empty set makes iterator().next() throw NoSuchElementException; here and below, only
    	// the first element is used.
    	GraphicsNode node = nodes.iterator().next();
    	Path outline = null;
    	if (applyNodeTransform) {
    		outline = node.getOutline();
    		Matrix matrix = node.getTransform();
    		mActionsPainter.setShape(outline,matrix);
    	} else {
    		outline = ShapeToolkit.getNodeOutline(node);
        	outline.computeBounds(mOutlineBounds, true);
    		mActionsPainter.setShape(outline, mOutlineBounds);
    		mActionsPainter.setPosition(mOutlineBounds.left, mOutlineBounds.top);
    	}
 
		mActionsPainter.setColor(Color.BLUE);
		mActionsPainter.setStrokeWidth(1.0f);
    }
    
    /**
     * By default the original node stays visible only when a selection handle drives the action;
     * the translate path passes null, so the node is hidden.
     */
    protected boolean isOriginalShapeVisible(SelectionItem selectionItem) {
    	return selectionItem != null? true : false;
    }
    
    public Path getOutline(GraphicsNode node) {
    	return ShapeToolkit.getNodeOutline(node);
    }
    
    /**
     * Returns null when the drag never passed the threshold, so a press without real movement
     * records no undo entry.
     */
    public UndoRedoAction validateTranslateAction( HashSet<GraphicsNode> nodes, 
    		PointF mouseBegin, PointF mouseEnd) {
    	if (mInActionMovie) {
    		mInActionMovie = false;
    		mInkCanvas.removePaintListener(mActionsPainter);
    		mActionsPainter.setShape(null);
    		mInkCanvas.getSvgBrowser().showShapeNode(nodes.iterator().next(), true);
    	}
    	
    	if (mInTransform) { 
    		mInTransform = false;
		    // Changes the caller's mouseEnd in place so that it holds the drag delta.
		    mouseEnd.offset(-mouseBegin.x, -mouseBegin.y); // Transform diff
		    return translate(nodes, mouseEnd);
		}
    	
    	return null;
    }
    
    /**
     * activeSelection must be non-null, since its mPosition picks the preview: 4 translates, 5
     * resizes and 6 rotates. Any other value passes a null transform to the painter.
     */
    public void showAction(int selectionMode, HashSet<GraphicsNode> nodes, SelectionItem activeSelection, PointF mouseBegin, PointF mouseEnd) {
    	GraphicsNode node = nodes.iterator().next();
    	if(!mInActionMovie) {
    		initActionsPainter(nodes, true);
			mActionsPainter.setViewTransform(mInkCanvas.mViewMatrix);
			mInkCanvas.addLayerPaintListener(2, mActionsPainter);
    		mInActionMovie = true;
    		if(!isOriginalShapeVisible(activeSelection)) {
    			mInkCanvas.getSvgBrowser().showShapeNode(node, false);
    		}
    	}
    	
    	Matrix transform = null;

		switch(activeSelection.mPosition) {
		case 4:
			transform = new Matrix();
			transform.setTranslate(mouseEnd.x - mouseBegin.x, mouseEnd.y - mouseBegin.y);		
			break;
		case 5:
			transform = getResizeTransform(node, activeSelection, mouseBegin, mouseEnd);
			mActionsPainter.setTransform(transform, true);
			// Resize uses the painter's two-argument setTransform and returns early, so it skips
			// the shared call below.
			return;
		case 6:
			transform = getRotationTransform(node, mouseBegin, mouseEnd);
			break;
		default:// Unexpected event
			break;
		}

		mActionsPainter.setTransform(transform);
    }
    
    /**
     * Commits the same gesture as showAction and returns its undo/redo action, or null for an
     * unknown position.
     */
    public UndoRedoAction validateAction(int selectionMode, HashSet<GraphicsNode> nodes, SelectionItem activeSelection, PointF mouseBegin, PointF mouseEnd) {
    	if (mInActionMovie) {
    		mInActionMovie = false;
    		mInkCanvas.removePaintListener(mActionsPainter);
    		mActionsPainter.setShape(null);
    		mInkCanvas.getSvgBrowser().showShapeNode(nodes.iterator().next(), true);
    	}
    	UndoRedoAction undoRedoAction = null;
    	GraphicsNode node = nodes.iterator().next();
		switch(activeSelection.mPosition) {
		case 4:
			Matrix transform = new Matrix();
		    transform.setTranslate(mouseEnd.x - mouseBegin.x, mouseEnd.y - mouseBegin.y);
		    undoRedoAction = transform(nodes, transform, mTranslateUndoRedoLabel);			
			break;
		case 5:
			// Resize passes reverse=true, so the scale is pre-concatenated and acts in the node's
			// own coordinates before its current transform. Translate and rotate are
			// post-concatenated and act after it.
			undoRedoAction = transform(nodes, getResizeTransform(node, activeSelection, mouseBegin, mouseEnd), mResizeUndoRedoLabel, true);
			break;
		case 6:
			undoRedoAction = transform(nodes, getRotationTransform(node, mouseBegin, mouseEnd), mRotateUndoRedoLabel);
			break;
		default:// Unexpected event
			break;
		}
        
        return undoRedoAction;
    }
    
    public UndoRedoAction translate(HashSet<GraphicsNode> nodes, PointF translate) {
    	// Do it, with undo/redo action
    	Matrix transform = new Matrix();
    	transform.setTranslate(translate.x, translate.y);
    	return transform(nodes, transform, mTranslateUndoRedoLabel);
    }

    /**
     * Both overloads act only on the first node the set's iterator returns.
     */
    public UndoRedoAction transform(HashSet<GraphicsNode> nodes, Matrix transform, String label) {
    	return applyTransform(nodes.iterator().next(), transform, label, false);
    }
 
    public UndoRedoAction transform(HashSet<GraphicsNode> nodes, Matrix transform, String label,boolean reverse) {
    	return applyTransform(nodes.iterator().next(), transform, label,reverse);
    }

    public UndoRedoAction applyTransform(GraphicsNode node, Matrix transform, String label) {
    	return applyTransform(node,transform,label,false);
    }
    
	public UndoRedoAction applyTransform(final GraphicsNode node, Matrix transform, String label,boolean reverse) {
        // The old matrix is copied, so later edits to the node's transform do not change what undo
        // restores.
        final Matrix mtxOld = new Matrix(node.getTransform());
        // postConcat gives T·old, applying T after the current transform; preConcat gives old·T,
        // applying T first. This method's own code does not change the node; the new matrix takes
        // effect only when executeRunnable runs.
        final Matrix mtxNew = new Matrix(mtxOld);
        if (reverse) {
        	mtxNew.preConcat(transform);
        } else {
        	mtxNew.postConcat(transform);
        }

        Runnable executeRunnable = new Runnable() {
            public void run() {
                node.setTransform(mtxNew);
                // Both runnables push the changed node back to the ink with update code 2.
                mInkCanvas.getInk().updateShapeNode(node, 2);
            }
        };

        Runnable undoRunnable = new Runnable() {
            public void run() {
                node.setTransform(mtxOld);
                mInkCanvas.getInk().updateShapeNode(node, 2);
            }
        };
        
        HashSet<GraphicsNode> nodes = new HashSet<GraphicsNode>();
        nodes.add(node);
        
		return ShapeToolkit.getUndoRedoAction(label, executeRunnable, undoRunnable, nodes);
    }

	/**
	 * Hook that subclasses may override; the default reports false.
	 */
	protected boolean isSquareMode() {
		return false;
	}

	/**
	 * Keeps the top-left corner fixed and moves the bottom-right corner by the drag delta.
	 * Example: start (0,0,100,50) dragged by (-150,10) makes right -50, which clamps to 5, and
	 * bottom 60, so FILL maps to scale x 0.05 and y 1.2.
	 */
	protected Matrix getResizeTransform(RectF rectfStart, SelectionItem activeSelection, PointF mouseBegin, PointF mouseEnd) {
		RectF rectf = mTmpRectF;
		rectf.set(rectfStart);
		rectf.right += mouseEnd.x - mouseBegin.x;
		rectf.bottom += mouseEnd.y - mouseBegin.y;
		// Width and height are clamped to at least SHAPE_MIN_SIZE so a drag past the opposite edge
		// does not flip or collapse the rectangle.
		if (rectf.right <= rectf.left) {
			rectf.right = rectf.left + SHAPE_MIN_SIZE;
		}
		if (rectf.bottom <= rectf.top) {
			rectf.bottom = rectf.top + SHAPE_MIN_SIZE;
		}
	
		Matrix matrix = new Matrix();
		matrix.setRectToRect(rectfStart, rectf, Matrix.ScaleToFit.FILL);
		return matrix;
	}
	
	/**
	 * Works from the node's untransformed primitive bounds and its current matrix rather than from
	 * screen bounds.
	 */
	protected Matrix getResizeTransform(GraphicsNode node, SelectionItem activeSelection, PointF mouseBegin, PointF mouseEnd) {
		RectF rectBounds = node.getPrimitiveBounds();
		Matrix matrix = node.getTransform();
		return computeResizeMatrixFromBounds(rectBounds, matrix, mouseBegin, mouseEnd);
	}
	
	private Matrix computeResizeMatrixFromBounds(RectF rectBounds, Matrix matrixNodeTransform, PointF mouseBegin, PointF mouseEnd) {
		PointF leftTop = new PointF(rectBounds.left, rectBounds.top);
		PointF rightTop =new PointF(rectBounds.right, rectBounds.top);
		PointF leftBottom = new PointF(rectBounds.left, rectBounds.bottom);
		PointF rightBottom = new PointF(rectBounds.right, rectBounds.bottom);
		
		if(matrixNodeTransform != null) {
			// Each corner is run in place through Helper.transform with the node's matrix, so the
			// edge directions below follow any rotation or skew.
			Helper.transform(matrixNodeTransform, leftTop, leftTop);
			Helper.transform(matrixNodeTransform, rightTop, rightTop);
			Helper.transform(matrixNodeTransform, leftBottom, leftBottom);
			Helper.transform(matrixNodeTransform, rightBottom, rightBottom);
		}
		
		PointF rightBottomOffset = new PointF();
		rightBottomOffset.x = rightBottom.x + mouseEnd.x - mouseBegin.x;
		rightBottomOffset.y = rightBottom.y + mouseEnd.y - mouseBegin.y;
	    // The scale pivot is the untransformed top-left of the bounds, which matches the
	    // pre-concatenated resize in validateAction.
	    return computeSineLawScaleMatrix(rectBounds.left, rectBounds.top, leftTop, leftBottom, rightBottom, rightTop, rightBottomOffset);
	}
	
	// Computes a scale about (x, y) from the dragged corner p5, splitting the
	// vector p1->p5 along the edge directions at p1 by the law of sines.
	private Matrix computeSineLawScaleMatrix(float x, float y, PointF p1, PointF p2, PointF p3, PointF p4, PointF p5)
	{
	    float  sx = 0.0f, sy = 0.0f;
	    // p1p2 is the left edge length and p1p4 the top edge length; p1p5 runs from the anchor to
	    // the dragged corner.
	    float  p1p2 = (float)Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
	    float  p1p4 = (float)Math.sqrt((p1.x - p4.x) * (p1.x - p4.x) + (p1.y - p4.y) * (p1.y - p4.y));
	    double p1p5 =  Math.sqrt((p5.x - p1.x) * (p5.x - p1.x) + (p5.y - p1.y) * (p5.y - p1.y));
	    double angleP5 = getPolarAngle(p1, p5);
	    double angleP2 = getPolarAngle(p1, p2);
	    double angleP4 = getPolarAngle(p1, p4);
	    double MAX_ANGLE = Math.PI * 2;
	    
	    // keep p5 strictly between the two edges
	    if(angleP2 < angleP4) {
	    	if(angleP5 <= angleP2 || angleP5 >= angleP4) {
	    		// mid is the bisector of the arc outside the two edges, and it decides which edge
	    		// p5 is closer to. p5 is then placed PI/100 inside that edge.
	    		double mid = (MAX_ANGLE - (angleP4 - angleP2)) / 2 + angleP4;
	    		// if mid angle > Pi * 2
	    		if(mid > MAX_ANGLE) {
	    			if (angleP5 > mid - MAX_ANGLE && angleP5 < angleP4) {
	    				angleP5 = angleP2 + Math.PI/100;
	    			}
	    			else {
	    				angleP5 = angleP4 - Math.PI/100;
	    			}
	    		}
	    		else {
		    		if (angleP5 < mid && angleP5 > angleP4) {
		    			angleP5 = angleP4 - Math.PI/100;
		    		}
		    		else {
		    			angleP5 = angleP2 + Math.PI/100;
		    		}
	    		}
	    	}
	    }
	    else if(angleP4 < angleP2) {
	    	if(angleP5 >= angleP4 && angleP5 <= angleP2) {
	    		double mid = (angleP2 - angleP4) / 2 + angleP4;
	    		// above the mid angle move past angleP2, else below angleP4
		    	if (angleP5 > mid) {
		    		angleP5 = angleP2 + Math.PI/100;
		    	}
		    	else {
		    		angleP5 = angleP4 - Math.PI/100;
		    	}
	    	}
	    }

	    // These are the angles at p1 on each side of p5; their sum is the angle between the two
	    // edges.
	    double P2P1P5 = angleP5 - angleP2;
	    double P5P1P4 = angleP4 - angleP5;
	    
	    double angP1 = Math.sin(P2P1P5) * Math.cos(P5P1P4)+ Math.sin(P5P1P4)*Math.cos(P2P1P5);// sin(P2P1P5 + P5P1P4)
	    // The component of p1->p5 along one edge is p1p5·sin(angle to the other edge)/sin(angle
	    // between edges). Example: p1 (0,0), p2 (0,50), p4 (100,0), p5 (200,100) give angles 0,
	    // PI/2 and about 1.107, so p1p2_ is 200 and p1p4_ is 100. That makes sx 200/100 = 2 and sy
	    // 100/50 = 2.
	    float  p1p2_ = (float)(p1p5 * Math.sin(P2P1P5)/ angP1);
	    float  p1p4_ = (float)(p1p5 * Math.sin(P5P1P4)/ angP1);
	    sx = p1p2_/p1p4;
	    sy = p1p4_/p1p2;
		
		Matrix matrix = new Matrix();
		matrix.setScale(sx, sy, x, y);
		
		return matrix;
	}
	
	// Angle of p1->p2 in [0, 2*PI)
	private double getPolarAngle(PointF p1, PointF p2) {
		// The angle is measured from the +y axis toward +x. A zero dy gives ±PI/2 through
		// infinity, and coincident points give NaN.
		double angleF= Math.atan((p2.x - p1.x)/(p2.y - p1.y));// -Pi/2 to Pi/2
		if(angleF < 0) {
			if(p2.y < p1.y) {
				angleF += Math.PI;
			}
			else {
				angleF += Math.PI * 2;
			}
		}
		else {
			if(p1.y > p2.y) {
				angleF += Math.PI;
			}
		}
				
		return angleF;
	}
	
	protected Matrix getRotationTransform(GraphicsNode node, PointF mouseBegin, PointF mouseEnd) {
		RectF rectfStart = ShapeToolkit.getNodeGeometryBounds(node);
    	return getRotationTransform(rectfStart, mouseBegin, mouseEnd);
	}
	
	protected Matrix getRotationTransform(RectF rectfStart, PointF mouseBegin, PointF mouseEnd) {
		PointF centerPoint = getRotationSkewCenterPoint(rectfStart);
		// getAngleSincos supplies the sine in x and the cosine in y, the order setSinCos expects.
		PointF sincos = ShapeToolkit.getAngleSincos(centerPoint, mouseBegin, mouseEnd);
		
		Matrix rotationTransform = new Matrix();
		rotationTransform.setSinCos(sincos.x, sincos.y, centerPoint.x, centerPoint.y);
		return rotationTransform;
	}
	
	protected Matrix getSkewTransform(InkCanvas context, GraphicsNode node, PointF mouseBegin, PointF mouseEnd, SelectionItem activeSelection) {
		RectF rectfStart = ShapeToolkit.getNodeGeometryBounds(node);
    	return getSkewTransform(context, rectfStart, mouseBegin, mouseEnd, activeSelection);
	}
	
    protected Matrix getSkewTransform(InkCanvas context, RectF rectfStart, PointF mouseBegin, PointF mouseEnd, SelectionItem activeSelection) {
    	float skx = 0;
    	float sky = 0;

    	float width = rectfStart.width();
    	float height = rectfStart.height();
    	// Positions 0 and 2 select a horizontal skew; any other position selects a vertical one.
    	boolean isPressAltKey = activeSelection.mPosition == 0
    		|| activeSelection.mPosition == 2;
    	// A zero-width or zero-height rectangle leaves both skew factors at 0, giving an identity
    	// matrix.
    	if(width > 0 && height > 0) {
        	if (isPressAltKey) {                        	
            	// Example: with height 50 and a 25-unit horizontal drag, skx is 0.5, so points
            	// shift by half their vertical distance from the centre.
            	skx = (mouseEnd.x - mouseBegin.x) / height;
            } else {
            	sky = (mouseEnd.y - mouseBegin.y) / width;
            }
    	}
    	
    	PointF centerPoint = getRotationSkewCenterPoint(rectfStart);
		Matrix mtrxSkew = new Matrix();
		mtrxSkew.setSkew(skx, sky, centerPoint.x, centerPoint.y);
		return mtrxSkew;
    }
     
    public PointF getRotationSkewCenterPoint(GraphicsNode node) {
    	RectF rectfStart = ShapeToolkit.getNodeGeometryBounds(node);
    	return getRotationSkewCenterPoint(rectfStart);
    }
    
    public PointF getRotationSkewCenterPoint(RectF rectfStart) {
    	// Returns the shared scratch point, so the next call overwrites it; copy it before keeping
    	// it.
    	PointF rotationSkewPoint = mTmpPointF;
    	rotationSkewPoint.x = (rectfStart.left + rectfStart.right) / 2;
    	rotationSkewPoint.y = (rectfStart.top + rectfStart.bottom) / 2;
		return rotationSkewPoint;
    }

	
	/**
	 * Records a one-step undo list that clears the selection and adds the node with update code 1,
	 * and removes it with code 3 on undo. A null node returns null and records nothing.
	 */
	protected GraphicsNode insertShapeElement(final GraphicsNode node) {
        if(node != null)
        {
            Runnable executeRunnable = new Runnable() {
                public void run() {
                	mInkCanvas.getSelection().clearSelection();
                	mInkCanvas.getInk().updateShapeNode(node, 1);
                }
            };
            Runnable undoRunnable = new Runnable() {
                public void run() {
                	mInkCanvas.getInk().updateShapeNode(node, 3);
                }
            };
            HashSet<GraphicsNode> nodes = new HashSet<GraphicsNode>();
            nodes.add(node);
    		UndoRedoAction undoRedoAction = ShapeToolkit.getUndoRedoAction(mCreateUndoRedoLabel, executeRunnable, undoRunnable, nodes);
    		UndoRedoActionList undoRedoActionList = new UndoRedoActionList(mCreateUndoRedoLabel, false);
    		undoRedoActionList.add(undoRedoAction);
    		mInkCanvas.getUndoRedo().addActionList(undoRedoActionList, false);
    		return node;
        }
        return null;
    }
}
