/*
 * Builds an android.text.Layout for a fixed text range in the constructor and forwards every query
 * to it. Each construction first looks up android.text.EbenStaticLayout by reflection and calls
 * its nine-argument constructor, which adds the start and end of the range to the usual layout
 * arguments. If the class is absent, the platform StaticLayout is used with the same arguments. If
 * it is present but construction fails, the stack trace is printed and an IllegalArgumentException
 * leaves the constructor. Unlike DynamicLayout, there is no SDK-level check, so the lookup runs on
 * every version.
 */
package com.elnovex.util;

import android.text.Layout;
import android.text.TextPaint;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class StaticLayout{
	private Layout layout;
	
	public StaticLayout(CharSequence source, TextPaint paint,
            int width, Layout.Alignment align, float spacingmult, float spacingadd,
            boolean includepad) {
        // Lays out the whole text, from 0 to its length.
        this(source, 0, source.length(), paint, width, align,spacingmult, spacingadd, includepad);
    }
	
	public StaticLayout(CharSequence source, int bufstart, int bufend,
			            TextPaint paint, int outerwidth,
			            Layout.Alignment align, float spacingmult, float spacingadd,
			            boolean includepad) {
			  Class cls;
			try {
				// Class.forName runs on every construction; only a ClassNotFoundException leads to
				// the platform class.
				cls = Class.forName("android.text.EbenStaticLayout");
					try {
						Constructor con = cls.getConstructor(CharSequence.class,int.class,int.class,TextPaint.class,int.class,Layout.Alignment.class,float.class,float.class,boolean.class);
						  layout = (Layout)con.newInstance(source,bufstart,bufend,paint,outerwidth,align,spacingmult,spacingadd,includepad);
						  return;
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					// Reached only when the class exists but reflection failed; the outer catch
					// does not cover this exception, so it propagates.
					throw new IllegalArgumentException();
			} catch (ClassNotFoundException e1) {
					layout = new android.text.StaticLayout(source,bufstart,bufend,paint,outerwidth,align,spacingmult,spacingadd,includepad);
					return;
			}
			
			
	}
     public Layout getLayout() {
     return layout;
}
    

    public int getLineForVertical(int vertical) {
        return layout.getLineForVertical(vertical);
    }

    public int getLineCount() {
        return layout.getLineCount();
    }

    public int getLineTop(int line) {
        return layout.getLineTop(line);
    }

    public int getLineDescent(int line) {
        return layout.getLineDescent(line);
    }

    public int getLineStart(int line) {
        return layout.getLineStart(line);
    }

    public int getParagraphDirection(int line) {
        return layout.getParagraphDirection(line);
    }

    public boolean getLineContainsTab(int line) {
        return layout.getLineContainsTab(line);
    }

    public final Layout.Directions getLineDirections(int line) {
        return layout.getLineDirections(line);
    }

    public int getTopPadding() {
        return layout.getTopPadding();
    }

    public int getBottomPadding() {
        return layout.getBottomPadding();
    }

    public int getEllipsisCount(int line) {
        return layout.getEllipsisCount(line);
    }

    public int getEllipsisStart(int line) {
        return layout.getEllipsisStart(line);
    }

    public int getEllipsizedWidth() {
        return layout.getEllipsizedWidth();
    }
}
