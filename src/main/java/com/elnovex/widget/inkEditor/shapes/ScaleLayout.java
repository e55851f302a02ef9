package com.elnovex.widget.inkEditor.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * The <code>ScaleLayout</code> class applies transformation before drawing
 * its single child.
 *
 * <p> The combined matrix is applied when the child is drawn and when its
 * invalidated area is passed to the parent; touch events are mapped back
 * through the inverted matrix before they are dispatched to the child.
 */
public class ScaleLayout extends ViewGroup {

    private Matrix localMatrix = new Matrix();

    private Matrix parentMatrix = new Matrix();

    private Matrix combinedMatrix = new Matrix();

    /**
     * Maps view coordinates back to the child's. It is recomputed only when either input matrix
     * changes.
     */
    private Matrix invertedMatrix = new Matrix();

    private View touchTarget;

    /**
     * touchPoint and dirtyRect are reused on every event and invalidation to avoid allocating.
     * Both are used only on the UI thread's touch and draw paths.
     */
    private float[] touchPoint = new float[2];

    private RectF dirtyRect = new RectF();

    /**
     * Shared by all instances; it is only copied from, never modified.
     */
    private static final Matrix identityMatrix = new Matrix();

    public ScaleLayout(Context context) {
        super(context);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setElementTransform(Matrix matrix) {
        if (matrix == null) {
            // A node with no transform of its own has the identity matrix.
            matrix = identityMatrix;
        }
        // An equal matrix is ignored, which skips the concat and the inversion.
        if (!localMatrix.equals(matrix)) {
            localMatrix.set(matrix);
            // Combined = parent × local, so points go through the local first and then the parent
            // matrix. Both setters keep this same order.
            combinedMatrix.setConcat(parentMatrix, matrix);
            combinedMatrix.invert(invertedMatrix);
        }
    }


    public void setViewTransform(Matrix matrix) {
        if (matrix == null) {
            // A null parent means the identity matrix.
            matrix = identityMatrix;
        }

        if (!parentMatrix.equals(matrix)) {
            parentMatrix.set(matrix);
            // Same order as in setElementTransform, parent × local.
            combinedMatrix.setConcat(matrix, localMatrix);
            combinedMatrix.invert(invertedMatrix);
        }
    }


    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // Overwritten by each invalidation, so its contents are valid only during this call.
        RectF dirtyInScreen = dirtyRect;

        dirtyInScreen.set(dirty);

        // The dirty rect is moved by the child offset and mapped through the combined matrix.
        // Because that offset is already applied, location is then zeroed so the parent does not
        // add it again.
        dirtyInScreen.offset(location[0], location[1]);

        // mapRect returns the bounding box of the mapped corners, so under rotation the dirty area
        // grows to cover it.
        combinedMatrix.mapRect(dirtyInScreen);

        // roundOut widens the rect to whole pixels, so fractional edges stay covered.
        dirtyInScreen.roundOut(dirty);

        location[0] = 0;
        location[1] = 0;

        return super.invalidateChildInParent(location, dirty);
    }


    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float[] point = touchPoint;

        point[0] = ev.getX();
        point[1] = ev.getY();

        // Touch points are mapped back through the inverse into untransformed coordinates before
        // hit-testing.
        invertedMatrix.mapPoints(point);

        float xF = point[0];
        float yF = point[1];

        if (action == MotionEvent.ACTION_DOWN) {
            // Each ACTION_DOWN drops the previous target.
            if (touchTarget != null) {
                touchTarget = null;
            }

            // Only the first child is hit-tested, so at least one child must exist. It becomes the
            // target only if it consumes the DOWN.
            View child = getChildAt(0);
            float xc = xF - child.getLeft();
            float yc = yF - child.getTop();

            if (xc >= 0 && yc >= 0 &&
                    xc < child.getWidth() && yc < child.getHeight()) {
                // setLocation changes this event in place, so the child receives child-local
                // coordinates.
                ev.setLocation(xc, yc);
                if (child.dispatchTouchEvent(ev)) {
                    touchTarget = child;
                    return true;
                }
            }
        }

        View target = touchTarget;
            
        if (target == null) {
            // Returning false for an unconsumed ACTION_DOWN tells the parent this view does not
            // want the rest of the gesture.
            return false;
        }

        // getAction() is compared whole, so pointer actions that carry index bits are passed to
        // the target rather than treated as UP.
        boolean isUpOrCancel = (action == MotionEvent.ACTION_UP) ||
                (action == MotionEvent.ACTION_CANCEL);

        // UP and CANCEL clear the target but are still passed to it.
        if (isUpOrCancel) {
            touchTarget = null;
        }

        // Each later event is made relative to the target's position.
        float xc = xF - target.getLeft();
        float yc = yF - target.getTop();

        ev.setLocation(xc, yc);

        return target.dispatchTouchEvent(ev);
    }


    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int count = canvas.save();
        // The matrix applies only while this child is drawn; restoreToCount undoes it.
        canvas.concat(combinedMatrix);
        boolean drawn = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);
        return drawn;
    }

    
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
        // Starts at 0, so only the suggested minimum size and the spec decide the result.
        int maxHeight = 0;
        int maxWidth = 0;

        // The children's sizes are not used: this view's own size comes from its minimum suggested
        // size and the measure spec.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // resolveSize takes the spec size under EXACTLY, the smaller of the minimum and the spec
        // under AT_MOST, and the minimum itself when UNSPECIFIED.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }
    

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is placed. Any others are measured but never laid out.
        final View child = getChildAt(0);
        if (child.getVisibility() != GONE) {
            // The child must carry ScaleLayout.LayoutParams, or the cast fails. It is placed at
            // x/y with its measured size.
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            final int childLeft = (params.x);
            final int childTop = (params.y);
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }


    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;
        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }
        /**
         * Params built from XML or from other params leave x and y at 0.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * addView(View) and addView(View, int, int) place the child at 0, 0.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A 0, 0 offset, with the child sized to its content.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }
}
