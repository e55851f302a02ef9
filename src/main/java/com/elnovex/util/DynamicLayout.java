/*
 * Builds an android.text.Layout once in the constructor and forwards each query to it. From
 * Lollipop on, it always uses the platform DynamicLayout. Below that, it first looks up
 * android.text.EbenDynamicLayout by reflection and calls its constructor with the same seven
 * arguments. If that class is absent, the platform class is used instead; if it exists but
 * construction fails, the stack trace is printed and an IllegalArgumentException escapes.
 * getLayout hands the built object to callers such as LayoutUtil.makeLayout.
 */
package com.elnovex.util;

import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class DynamicLayout {
	private Layout layout;
	
	@SuppressWarnings("deprecation")
	public DynamicLayout(CharSequence base, TextPaint paint,
            int width, Layout.Alignment align,
            float spacingmult, float spacingadd,
             boolean includepad) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			layout = new android.text.DynamicLayout(base,paint,width,align,spacingmult,spacingadd,includepad);
		} else {
			Class cls;
			try {
				cls = Class.forName("android.text.EbenDynamicLayout");
				try {
					Constructor con = cls.getConstructor(CharSequence.class,TextPaint.class,int.class,Layout.Alignment.class,float.class,float.class,boolean.class);
					layout = (Layout)con.newInstance(base,paint,width, align,spacingmult,spacingadd,includepad);
					// Returning here skips the throw below, so that throw is reached only after a
					// reflective failure.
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
				// Thrown inside the outer try but not a ClassNotFoundException, so the catch below
				// does not absorb it and it leaves the constructor.
				throw new IllegalArgumentException();
			} catch (ClassNotFoundException e1) {
				// Only a missing class leads to this platform fallback.
				layout = new android.text.DynamicLayout(base,paint,width,align,spacingmult,spacingadd,includepad);
			}
			
       }
		
	}
	
    public Layout getLayout() {
        return layout;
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
    
    public boolean getLineContainsTab(int line) {
        return layout.getLineContainsTab(line);
    }
    
    public int getParagraphDirection(int line) {
        return layout.getParagraphDirection(line);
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

    public int getEllipsizedWidth() {
        return layout.getEllipsizedWidth();
    }

    public int getEllipsisStart(int line) {
        return layout.getEllipsisStart(line);
    }

    public int getEllipsisCount(int line) {
        return layout.getEllipsisCount(line);
    }
}
