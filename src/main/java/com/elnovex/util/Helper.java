/*
 * Static helpers for pen input and geometry: shape tests that classify a Stroke's point array as a
 * tap, a horizontal strike or a caret mark; rectangle overlap and tolerant ordering; matrix
 * mapping; and Java object serialization to streams or byte arrays. Every stroke test reads
 * getPoints() as interleaved x, y pairs, so index i is an x and i+1 its y. mostlyInArea and
 * transform work through static scratch objects that each call overwrites.
 */
package com.elnovex.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.Stroke;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Comparator;

public class Helper
{	
	/**
	 * Size, in layout units, that both bounding-box extents must stay below for a stroke to count
	 * as a tap.
	 */
	static final float TOUCH_SIZE = 15.0f;
	
	public static boolean isPointTouch(Stroke stroke)
	{
		float[] points = stroke.getPoints();
		
		if(points == null || points.length < 1)
		{
			return false;
		}
		
		// The box starts as a 1 by 1 square at the first point and grows to cover the rest. For
		// example, points (10,10) and (20,12) give width 10 and height 2, so the stroke is a tap.
		RectF rect = new RectF();
		rect.set(points[0], points[1], points[0] + 1, points[1] + 1);
		
		for(int i=2; i <points.length; i+=2)
		{
			rect.union(points[i], points[i+1]);
		}
		
		if(rect.width() < TOUCH_SIZE && rect.height() < TOUCH_SIZE)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isDeleteSymbol(Stroke stroke)
	{
		float[] points = stroke.getPoints();

		// Detection rests on the bounding box: the width must be at least 1.732 times the height,
		// or the array must hold more than 70 floats and more than 1.5 of them per unit of width.
		// A box 60 wide and 30 high gives k 2 and passes; a perfectly flat stroke of nonzero width
		// gives an infinite k and passes too.
		if(points.length > 1)
		{
			float max_x = points[0];
			float min_x = points[0];
			float max_y = points[1];
			float min_y = points[1];
			float max_width = 0;
			float overlap = 0;
			for(int i=2; i < points.length; i+=2)
			{
				min_x = Math.min(min_x, points[i]);
				max_x = Math.max(max_x, points[i]);
				min_y = Math.min(min_y, points[i+1]);
				max_y = Math.max(max_y, points[i+1]);
				overlap = points[i] - points[i-2] + max_width;
				max_width = Math.max(0, overlap);
			}
			float k = (max_x - min_x)/(max_y - min_y);
			float k1 = points.length/(max_x - min_x);
			if(k >= 1.732 || k1 > 1.5 && points.length > 70)
			{
				return true;
			}
		}

		return false;
	}
    
    /**
     * Looks for a caret-like mark, where the stroke keeps moving one way in x while its y bows
     * away from its mean and back. It returns the tip point when found, else null. For points
     * (0,20), (5,10), (10,0), (15,10), (20,20), the mean y is 12, both ends have larger y and the
     * smallest y, at (10,0), is below the mean. The result is (10,-10), shifted by ADJUST.
     */
    public static PointF isInsertSymbol(Stroke stroke)
    {
        final float THRESHOLD = 5.0f;
        final float ADJUST = 10;
        
        float[] points = stroke.getPoints();
        // Fewer than 10 floats, that is under five points, cannot form the mark.
        if (points.length < ADJUST)
        {
            return null;
        }
        
        // direct is 1 when the stroke ends to the right of its start, else -1.
        int direct = points[0] - points[points.length-2] < 0 ? 1 : -1; 
        int index_min_y = 1;
        int index_max_y = 1;
        float adjust = 0;
        float point_y_sum = points[1];
        for(int i = 2; i < points.length; i+=2)
        {
            // adjust sums x steps in the travel direction, capped at 10, and a running backtrack
            // past 5 the other way rejects the stroke. After steady progress, a net backward move
            // of more than 15 is therefore needed to fail.
            adjust += points[i] - points[i-2];
            if(direct > 0)
            {
                if(adjust < -THRESHOLD)
                {
                    return null;
                }
                
                if(adjust > ADJUST)
                {
                    adjust = ADJUST;
                }
            } else
            {
                if(adjust > THRESHOLD)
                {
                    return null;
                }
                
                if(adjust < -ADJUST)
                {
                    adjust = -ADJUST;
                }
            }
            
            if(points[index_max_y] < points[i+1])
            {
                index_max_y = i + 1;
            }
            
            if(points[index_min_y] > points[i+1])
            {
                index_min_y = i + 1;
            }
            
            point_y_sum += points[i + 1];
        }
        
        // point_y_sum covers length/2 points, so sum * 2 / length is their mean y.
        float point_y_average = point_y_sum * 2 / points.length;
        // the point_y_average represent the written area's y.
        
        PointF point = null;
        if(points[1] > point_y_average) // DOWN
        {
            if(points[points.length-1] > point_y_average)
            {
                if(points[index_min_y] < point_y_average)
                {
                    // Both ends have y above the mean and the smallest y lies below it; the tip is
                    // that point, moved by ADJUST toward smaller y.
                    point = new PointF(points[index_min_y-1], points[index_min_y]-ADJUST);
                }
            }
        } else // UP
        {
            if(points[1] < point_y_average && points[points.length-1] < point_y_average)
            {
                //the start and end both up
                if(points[index_max_y] > point_y_average)
                {
                    // Mirror case: both ends below the mean and the largest y above it; here the
                    // tip is returned unshifted.
                    point = new PointF(points[index_max_y-1], points[index_max_y]);
                }
            }
        }
        return point;
    }
	
	/**
	 * Scratch rectangle shared by every mostlyInArea call; setIntersect overwrites it each time.
	 */
	private static RectF intersectRect = new RectF();
	public static boolean mostlyInArea(RectF areaA, RectF areaB)
	{
		RectF rcI = intersectRect;
		
		if(!rcI.setIntersect(areaA, areaB))
		{
			return false;
		}
		
		float s1 = rcI.width()*rcI.height();
		float s2 = areaB.width()*areaB.height();
		
		// True when the overlap covers more than half of areaB. For a 10 by 10 areaB, an overlap
		// of 60 passes while exactly 50 does not. Disjoint rectangles return false before any area
		// is computed.
		if(s1*2 > s2)
		{
			return true;
		}
		
		return false;
	}	
	
    /**
     * Comparator form of compareTo, for sorting rectangles with a fixed step size.
     */
    public static Comparator<RectF> getRectComparator(final float tolerate)
    {
        return new Comparator<RectF>()
        {
            public int compare(RectF r1, RectF r2)
            {
                return Helper.compareTo(r1, r2, tolerate);
            }
        };
    }
    
    /**
     * These tolerance tests are strict: a difference of exactly t is neither equal, larger nor
     * smaller.
     */
    public static boolean equals(float a, float b, float t)
    {
        return Math.abs(a - b) < t;
    }
    
    public static boolean larger(float a, float b, float t)
    {
    	return (a - b) > t;
    }
    
    public static boolean smaller(float a, float b, float t)
    {
    	return (a - b) < -t;
    }
    
    
	// same left top right bottom
    public static boolean equals(RectF r1, RectF r2, float t)
    {
        return Math.abs(r1.left - r2.left) < t && 
        		Math.abs(r1.top - r2.top) < t && 
        		Math.abs(r1.right - r2.right) < t && 
        		Math.abs(r1.bottom - r2.bottom) < t;
    }

    /**
     * Orders by top, then bottom, then left, each compared by the step of size t it falls in;
     * ties there fall to the whole-pixel step of the right edge.
     */
    public static int compareTo(RectF r1, RectF r2, float t)
    {
        // Any level where r1 falls in a later step ends at return 1, and only the final right-edge
        // comparison can yield 0.
        if(step(r1.top, t) < step(r2.top, t))
        {        
            return -1;
        }else if(step(r1.top, t) == step(r2.top, t))
        {
            if(step(r1.bottom, t) < step(r2.bottom, t))
            {
                return -1;
            }else if(step(r1.bottom, t) == step(r2.bottom, t))
            {
                if(step(r1.left, t) < step(r2.left, t))
                {
                    return -1;
                }else if(step(r1.left, t) == step(r2.left, t))
                {
                	// Right edges in the same whole-pixel step read as equal.
                	return Float.compare(step(r1.right, 1f), step(r2.right, 1f));
                }
            }
        }
        return 1;    
    }

    private static float step(float v, float t)
    {
        // floor(v/t) puts v in a step of width t; for example, 25 and 29 with t 10 both give 2.
        // With t 0 or less, the raw value is compared.
        return t > 0 ? (float) Math.floor(v / t) : v;
    }

    /**
     * The length that the matrix gives the vector (dx, dy), translation aside: the scale along
     * that axis.
     */
    public static float axisScale(Matrix matrix, float dx, float dy)
    {
        float[] v = {dx, dy};
        // mapVectors applies scale, skew and rotation only, so a matrix that scales x by 2 gives 2
        // for (1, 0).
        matrix.mapVectors(v);
        return (float) Math.hypot(v[0], v[1]);
    }

    /**
     * Shared two-float buffer for transform; each call overwrites it.
     */
    private static float[] mapBuffer = new float[2];
    public static void transform(Matrix m, PointF originPoint, PointF targetPoint)
    {
        // Both coordinates are copied before any write, so originPoint and targetPoint may be the
        // same object.
        mapBuffer[0] = originPoint.x;
        mapBuffer[1] = originPoint.y;
        m.mapPoints(mapBuffer);
        targetPoint.x = mapBuffer[0];
        targetPoint.y = mapBuffer[1];
    }
    
    // ----------------------------------------------------------------------- serialize & deserialize
    /**
     * <p>
     * Serialize a Serializable object to a OutputStream, closing the stream afterwards
     */
    public static void serialize(Serializable o, OutputStream os) {
        if (os == null) {
            throw new IllegalArgumentException("The OutputStream must not be null");
        }

        ObjectOutputStream out = null;
        try {
            // Closing out also closes os. An IOException from writing surfaces as an unchecked
            // RuntimeException, while one from closing is ignored.
            out = new ObjectOutputStream(os);
            out.writeObject(o);
            
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        finally{
        	try {
				if(out!=null)out.close();
			} catch (IOException e) {
				
			}
        }
        
    }
    
    /**
     * <p>
     * Serialize a Serializable object to bytes
     */
    public static byte[] serialize(Serializable o) {
    	// 512 is only the starting capacity and the buffer grows as needed. Reading it after
    	// serialize has closed it works, because closing a ByteArrayOutputStream has no effect.
    	ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
    	serialize(o, baos);
    	return baos.toByteArray();
    }
    
    /**
     * <p>
     * Deserialize a Serializable object from a InputStream, closing the stream afterwards
     */
    public static Object deserialize(InputStream is) {
        if (is == null) {
            throw new IllegalArgumentException("The InputStream must not be null");
        }

        ObjectInputStream in = null;
        Object o = null;
        try {
            in = new ObjectInputStream(is);
            // The result comes back as Object for the caller to cast; a missing class or a read
            // error is rethrown unchecked, and the stream is closed either way.
            o = in.readObject();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }finally{
        	try {
				if(in!=null)in.close();
			} catch (IOException e) {
				
			}
        }

        return o;
    }
    
    /**
     * <p>
     * Deserialize a Serializable object from bytes
     */
    public static Object deserialize(byte[] bytes) {
    	// Checked here so that a null array fails with an IllegalArgumentException, like the
    	// stream overload.
    	if (bytes == null) {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
    	
    	return deserialize(new ByteArrayInputStream(bytes));
    }
}
