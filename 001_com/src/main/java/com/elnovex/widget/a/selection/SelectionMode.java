/*
 * Base class for a selection behaviour that a SelectionController drives. Subclasses decide which
 * node is hit, which handles a selection gets, and whether and how a drag moves either the nodes
 * or one handle, with a matching can-check for each drag. The controller and the canvas's
 * ShapeEditor are held for subclasses to use.
 */
package com.elnovex.widget.a.selection;

import android.graphics.PointF;

import com.elnovex.widget.editor.ShapeEditor;
import com.elnovex.widget.a.editor.OverlayCanvas;
import com.elnovex.widget.inkBrowser.element.SceneNode;

import java.util.HashSet;

public abstract class SelectionMode {
    protected SelectionController selection;

    protected ShapeEditor selectionState;

    public SelectionMode(SelectionController c) {
        this.selection = c;
        // Fetched once from the controller's canvas, so an instance keeps the editor it had when
        // it was built.
        this.selectionState = c.canvas.getRecognizer();
    }


    public abstract int indexOfHit(HashSet<SceneNode> elements);

    public abstract HashSet<ActionItem> createHandles(OverlayCanvas canvas, HashSet<SceneNode> el, int requestHint);

    public abstract void applyDrag(HashSet<SceneNode> elements, PointF downPoint, PointF movePoint);

    public abstract boolean canDrag(HashSet<SceneNode> elements, PointF downPoint, PointF lastMovePoint);

    public abstract void applyDragToHandle(HashSet<SceneNode> elements, PointF downPoint, PointF movePoint, ActionItem h);

    public abstract boolean canDragHandle(HashSet<SceneNode> elements, PointF downPoint, PointF lastMovePoint, ActionItem h);
}
