/*
 * Scene node that shows a block of text as a filled rectangle. It keeps its own copy of a
 * TextContent and builds its outline path and transformed bounds lazily, using bits in dirtyFlags
 * that invalidateTransform sets and the getters clear. setContent compares the incoming content
 * with the stored one and calls notifyAttributeChanged once for each attribute that differs. The
 * inherited style, color and stroke setters are overridden to do nothing, so text color goes
 * through setTextColor.
 */
package com.elnovex.widget.inkBrowser.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.util.MathUtil;

/**
 * @class TextShape
 * @desc base text class
 */
public class TextShape extends BaseNode {
	
	static final int FLAG_BOUNDS_DIRTY = 0x1;
	private static final int FLAG_TRANSFORM_DIRTY = 0x4;
	private static final int FLAG_PATH_DIRTY = 0x8;
	/**
	 * These bits live in the inherited dirtyFlags. The combined mask is 0xD, which sets all three
	 * at once.
	 */
	private static final int FLAG_ALL_DIRTY = FLAG_BOUNDS_DIRTY
			| FLAG_TRANSFORM_DIRTY | FLAG_PATH_DIRTY;
	public static final float MIN_BOUNDS_SIZE = 16f;

	/**
	 * Text attributes
	 */
	public static class TextContent implements Cloneable {
		/**
		 * setBounds raises width and height to at least this value.
		 */
		public static final float MIN_SIZE = 16f;
		/**
		 * Bounds in logical coordinate
		 */
		public RectF bounds;

		/**
		 * Content text string
		 */
		public String text;

		/**
		 * Font name
		 */
		public String fontName;

		/**
		 * Font size
		 */
		public float fontSize;
		public static final int STYLE_NORMAL = 0;
		/**
		 * Font style (normal, bold, ...)
		 */
		public int fontStyle;
		public static final float MAX_LINE_HEIGHT = 888f;
		public static final float DEFAULT_SPACING_MULT = 1;
        public float spacingMult;
        public static final float DEFAULT_SPACING_ADD = 0;
        public float spacingAdd;
        /**
		 * Line start offsets
		 */
		public int[] lineStarts = new int[0];
		public float[] lineBottoms = new float[0];

		/**
		 * Copies into the existing rect when there is one, so other holders of this.bounds see the
		 * change. Only right and bottom are moved: a width of 5 with left at 10 becomes right =
		 * 26.
		 */
		public void setBounds(RectF bounds) {
			if (this.bounds == null) {
				this.bounds = new RectF(bounds);
			} else {
				this.bounds.set(bounds);
			}
			if (this.bounds.width() < MIN_SIZE) {
				this.bounds.right = this.bounds.left + MIN_SIZE;
			}
			if (this.bounds.height() < MIN_SIZE) {
				this.bounds.bottom = this.bounds.top + MIN_SIZE;
			}
		}
		
		@Override
		public TextContent clone() {
			TextContent dst = null;
			try {
				dst = (TextContent) super.clone();
				dst.bounds = new RectF(bounds);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return dst;
		}

		/**
		 * Bounds pass through setBounds, so the minimum size is applied to dst. The line arrays
		 * are assigned by reference, not copied.
		 */
		public void copyTo(TextContent dst) {
			dst.setBounds(bounds);
			dst.text = text;
			dst.fontName = fontName;
			dst.fontSize = fontSize;
			dst.fontStyle = fontStyle;
			dst.lineBottoms = lineBottoms;
			dst.lineStarts = lineStarts;
			dst.spacingAdd = spacingAdd;
			dst.spacingMult = spacingMult;
		}
	}

	/**
	 * One Paint is shared by every instance, which is why onDraw locks it before changing its
	 * color.
	 */
	private static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextContent content;
	private Path path;
	private RectF transformedBounds;
	private RectF scratchBounds = new RectF();

	static {
		fillPaint.setStyle(Style.FILL);
	}

	public TextShape() {
		drawMode = 0;
	}
	
	public TextShape(Path renderPath) {
		super(renderPath);
		drawMode = 0;
	}

	@Override
	public int getType() {
		return 2;
	}

	/**
	 * The first call stores a clone and sends no attribute notifications, because there is nothing
	 * to compare against.
	 */
	public void setContent(TextContent content) {
		if (this.content == null) {
			this.content = content.clone();
			invalidateTransform();
			return;
		}

		/* Compare each attribute to find out which ones changed */
		boolean contentChanged;
		// A null new value counts as a change only if the stored value was non-null; the same rule
		// applies to bounds and fontName.
		if (content.text == null) {
			contentChanged = this.content.text != null;
		} else {
			contentChanged = !content.text.equals(this.content.text);
		}

		boolean areaChanged;
		if (content.bounds == null) {
			areaChanged = this.content.bounds != null;
		} else {
			areaChanged = !MathUtil.nearlyEqual(
					content.bounds, this.content.bounds, 0.1f);
		}
		
		boolean fontNameChanged, fontSizeChanged, fontStyleChanged,spacingMultChanged,spacingAddChanged;
		if (content.fontName == null) {
			fontNameChanged = this.content.fontName != null;
		} else {
			fontNameChanged = !content.fontName.equals(this.content.fontName);
		}
		
		fontSizeChanged = !MathUtil.nearlyEqual(content.fontSize,
				this.content.fontSize, 0.1f);
		fontStyleChanged = (content.fontStyle != this.content.fontStyle);
		// Spacing values use Float.MIN_VALUE as the tolerance, far tighter than the 0.1 used for
		// positions and sizes.
		spacingMultChanged = !MathUtil.nearlyEqual(content.spacingMult,
				this.content.spacingMult, Float.MIN_VALUE);
		spacingAddChanged = !MathUtil.nearlyEqual(content.spacingAdd,
				this.content.spacingAdd, Float.MIN_VALUE);
		

        // Both start as true, so a null array in the new content is always reported as changed.
        boolean linesStartChanged = true,linesLBottomChanged = true;
		if (content.lineStarts != null) {
			// A difference in length marks a change without scanning; equal lengths lead to an
			// element-by-element check.
			linesStartChanged = content.lineStarts.length != this.content.lineStarts.length;
			if(!linesStartChanged){
				// The loop checks every entry.
				for(int i = 0;i < content.lineStarts.length; i++){
					if(content.lineStarts[i] != this.content.lineStarts[i]){
						linesStartChanged = true;
						break;
					}
				}
			}
		}
		if (content.lineBottoms != null) {
			linesLBottomChanged = content.lineBottoms.length != this.content.lineBottoms.length;
			if(!linesLBottomChanged){
				// Entries are checked in pairs (2i, 2i+1), each within 0.1. For a length of 6
				// there are 3 iterations, covering indices 0 to 5.
				for(int i = 0;i < content.lineBottoms.length/2; i++){
					if(!MathUtil.nearlyEqual(content.lineBottoms[2*i], this.content.lineBottoms[2*i], 0.1f)
							|| !MathUtil.nearlyEqual(content.lineBottoms[2*i+1], this.content.lineBottoms[2*i+1], 0.1f)){
						linesLBottomChanged = true;
						break;
					}
				}
			}
		}

		// The clone is stored before notifying, so code reached from notifyAttributeChanged that
		// reads getContent sees the new values.
		this.content = content.clone();
		invalidateTransform();

		// Each changed attribute gets its own notification with a distinct code, in this fixed
		// order. Nothing is sent when no attribute differs.
		if (contentChanged) {
			notifyAttributeChanged(19);
		}
		if (areaChanged) {
			notifyAttributeChanged(11);
		}
		if(fontNameChanged) {
			notifyAttributeChanged(12);
		}
		if (fontSizeChanged) {
			notifyAttributeChanged(13);
		}
		if (fontStyleChanged) {
			notifyAttributeChanged(14);
		}
		if(spacingMultChanged){
			notifyAttributeChanged(15);
		}
		if(spacingAddChanged){
			notifyAttributeChanged(16);
		}

		if (linesStartChanged) {
			notifyAttributeChanged(17);
		}
		
		if(linesLBottomChanged){
			notifyAttributeChanged(18);
		}
	}

	/**
	 * Returns the stored instance itself; changing it directly skips change detection and leaves
	 * the dirty flags as they are.
	 */
	public TextContent getContent() {
		return this.content;
	}

	@Override
	public boolean containsPoint(PointF point) {
		Region r = super.getRegion();
		// Point coordinates are truncated to int before the region test, so x = 3.9 is tested as
		// 3.
		if (r != null && r.contains((int) point.x, (int) point.y)) {
			return true;
		}
		return false;
	}

	@Override
	public RectF getLocalBounds() {
		if (content != null && content.bounds != null) {
			scratchBounds.set(content.bounds);
			scratchBounds.inset(-2, -2);
			// Returns the live content.bounds object, so callers must not modify it.
			return content.bounds;
		}
		return null;
	}

	@Override
	public RectF getPaintBounds() {
		return getLocalBounds();
	}

	@Override
	public Path getLocalPath() {
		if (content == null) {
			return null;
		}

		// The rectangle is rebuilt only while the path bit is set. Width and height are truncated,
		// so a width of 20.7 gives a rect 20 wide. The existing Path is reused through rewind.
		if ((this.dirtyFlags & FLAG_PATH_DIRTY) != 0) {
			int width = (int) content.bounds.width();
			int height = (int) content.bounds.height();
			if (path == null) {
				path = new Path();
			}else {
				path.rewind();
			}
			path.addRect(content.bounds.left, content.bounds.top,
					content.bounds.left + width, content.bounds.top + height,
					Direction.CW);
			dirtyFlags &= ~FLAG_PATH_DIRTY;

		}
		return path;
	}

	/**
	 * While the bounds bit is set, content must be non-null. mapRect stores the axis-aligned box
	 * around the mapped rect. The result is null if no non-null bounds have ever been mapped.
	 */
	public RectF getTransformedBounds() {
		if ((this.dirtyFlags & FLAG_BOUNDS_DIRTY) != 0) {
			RectF localBounds = content.bounds;
			if (localBounds != null) {
				if (transformedBounds == null) {
					transformedBounds = new RectF(localBounds);
				} else {
					transformedBounds.set(localBounds);
				}
				Matrix tMatrix = getConcatenatedMatrix(false);
				if (tMatrix != null) {
					tMatrix.mapRect(transformedBounds);
				}

			} else {
				if (transformedBounds != null) {
					transformedBounds.setEmpty();
				}
			}

			dirtyFlags &= ~FLAG_BOUNDS_DIRTY;
		}

		return transformedBounds;
	}

	public void setTextColor(int color) {
		// Calls the parent setter directly, because this class's own setColor override ignores its
		// argument.
		super.setColor(color);
	}

	public int getTextColor() {
		return super.getColor();
	}

	@Override
	public void setStyle(Style style) {
	}

	@Override
	public Style getStyle() {
		return Style.FILL;
	}

	@Override
	public void setColor(int color) {

	}

	@Override
	public void setStrokeWidth(float width) {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderPath != null) {
			synchronized (fillPaint) {
				fillPaint.setColor(color);
				canvas.drawPath(renderPath, fillPaint);
			}
		}
	}

	@Override
	protected void invalidateTransform() {
		super.invalidateTransform();
		// Marks the bounds, transform and path bits together, so the next getLocalPath and
		// getTransformedBounds calls recompute.
		dirtyFlags |= FLAG_ALL_DIRTY;
	}

}
