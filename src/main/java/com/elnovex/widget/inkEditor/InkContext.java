/*
 * Creates and holds the editor services of one canvas: the toolkit, the selection, options and
 * color managers, the set of shape modules and an optional handwriting listener. Construction
 * installs libraries and loads resources from the canvas's Android context before it builds the
 * managers, and each manager receives this context so it can reach the others. A stroke shape
 * becomes the default module and is registered in the set, and dispose releases each registered
 * module.
 */
package com.elnovex.widget.inkEditor;

import com.elnovex.epen.Libraries;
import com.elnovex.pennable.widget.HandwritingEventListener;
import com.elnovex.widget.inkEditor.resource.Res;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.selection.SelectionInfoManager;
import com.elnovex.widget.inkEditor.shapes.AbstractShape;
import com.elnovex.widget.inkEditor.shapes.StrokeShape;

import java.util.HashSet;

public class InkContext {

    private final InkCanvas inkCanvas;
    private SelectionInfoManager selectionManager;
    private EditorToolkit svgToolkit;
    private OptionsManager optionsManager;
    private ColorManager colorManager;
    private HandwritingEventListener handwritingListener;
    protected HashSet<AbstractShape> shapeModules = new HashSet<AbstractShape>();
    public AbstractShape mDefaultShapeModule;

    public InkContext(InkCanvas inkCanvas) {
        this.inkCanvas = inkCanvas;
        initialize();
    }

    /**
     * The selection manager must be created before the color manager, because the color manager's
     * constructor reads it from this context.
     */
    private void initialize() {
        Libraries.install(inkCanvas.getContext());
        Res.load(inkCanvas.getContext());

        svgToolkit = new EditorToolkit();
        selectionManager = new SelectionInfoManager(this);
        optionsManager = new OptionsManager(this);
        colorManager = new ColorManager(this);

        mDefaultShapeModule = new StrokeShape(this);
        shapeModules.add(mDefaultShapeModule);
    }

    public void dispose() {
        if (shapeModules != null) {
            for (AbstractShape shape : shapeModules)
                shape.dispose();
            // Nulling the set makes a repeated dispose call do nothing, and getShapeModules
            // returns null afterwards.
            shapeModules = null;
        }
    }

    public InkCanvas getInkCanvas() {
        return inkCanvas;
    }

    public EditorToolkit getSVGToolkit() {
        return svgToolkit;
    }

    /**
     * The set keeps at most one of any equal modules, so registering the same module again adds
     * nothing.
     */
    public void registerShapeModule(AbstractShape aShapeModule) {
        shapeModules.add(aShapeModule);
    }

    public SelectionInfoManager getSelectionManager() {
        return selectionManager;
    }

    public HashSet<AbstractShape> getShapeModules() {
        return shapeModules;
    }

    public OptionsManager getOptionsManager() {
        return optionsManager;
    }

    public ColorManager getColorManager() {
        return colorManager;
    }

    public void setHandwritingEventListener(HandwritingEventListener aListener) {
        handwritingListener = aListener;
    }

    public HandwritingEventListener getHandwritingEventListener() {
        return handwritingListener;
    }
}
