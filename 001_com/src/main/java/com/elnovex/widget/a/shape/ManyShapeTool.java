/*
 * Tool named "ManyShape" that accepts no shape in canHandle and has nothing to do on reset.
 */
package com.elnovex.widget.a.shape;

import com.elnovex.widget.inkBrowser.element.SceneNode;

public class ManyShapeTool extends ShapeTool {

    public ManyShapeTool(
            com.elnovex.widget.editor.ShapeEditor editor) {
        super(editor);
        this.name = "ManyShape";
    }

    @Override
    public boolean canHandle(SceneNode shape) {
        return false;
    }

    @Override
    public void reset() {

    }

}
