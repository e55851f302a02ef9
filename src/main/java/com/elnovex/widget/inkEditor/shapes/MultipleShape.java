/*
 * Concrete group module whose id is "ManyShape"; it supports no element type itself and releases
 * nothing on dispose.
 */
package com.elnovex.widget.inkEditor.shapes;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;

public class MultipleShape extends MultiAbstractShape {

	public MultipleShape(InkContext inkContext) {
		super(inkContext);
        shapeModuleId = "ManyShape";
	}
    @Override
    public void dispose() {
    }

	@Override
	public boolean isElementTypeSupported(GraphicsNode node) {
		return false;
	}
}
