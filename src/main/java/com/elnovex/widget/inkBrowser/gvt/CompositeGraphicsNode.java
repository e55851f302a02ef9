/*
 * Groups child nodes of the graphics tree in an array that grows by doubling, and exposes them as
 * the node's own List, so code can edit the group with ordinary list calls. Adding and removing
 * fix the child's parent and root links, call invalidateGeometryCache and report a mutation event
 * through fireMutation, which speaks only while the group sits under a root, has a listener and
 * has notifications on. Painting, bounds, outlines and hit tests all walk the children, recursing
 * into nested groups. The List methods not written here go through an AbstractList view that calls
 * back into get, set, add and remove.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.util.HaltingThread;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A group node: a list of child nodes, painted in order, so the last one is on top. Adding a child
 * takes it from its old parent, and the node's mutation listener hears each addition (0), removal
 * (1), clearing (3) and move to the top (2), with the child as the related node.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CompositeGraphicsNode extends GraphicsNode implements List {

    // Slots 0 to count - 1 hold the children in paint order, bottom first; the array is null until
    // the first add, and because loops stop at count, an empty group never touches it.
    protected GraphicsNode[] children;
    protected int count;

    /** A List view over the children, for the List methods that build on get, add and remove. */
    private final List<GraphicsNode> view = new AbstractList<GraphicsNode>() {
        // Each override forwards to the group's own method, so edits through the view fix the same
        // links and fire the same events as direct calls.
        @Override
        public GraphicsNode get(int index) {
            return (GraphicsNode) CompositeGraphicsNode.this.get(index);
        }

        @Override
        public int size() {
            return count;
        }

        @Override
        public GraphicsNode set(int index, GraphicsNode node) {
            return (GraphicsNode) CompositeGraphicsNode.this.set(index, node);
        }

        @Override
        public void add(int index, GraphicsNode node) {
            CompositeGraphicsNode.this.add(index, node);
        }

        @Override
        public GraphicsNode remove(int index) {
            return (GraphicsNode) CompositeGraphicsNode.this.remove(index);
        }
    };

    public CompositeGraphicsNode() {
    }

    // Returns the group itself, not a copy, so edits through the returned list change the tree and
    // fire events.
    public List<GraphicsNode> getChildren() {
        return this;
    }

    @Override
    public int getNodeType() {
        return TYPE_OTHER;
    }

    @Override
    protected void setRoot(RootGraphicsNode root) {
        super.setRoot(root);
        // Pushes the root down to every child, and through nested groups to the whole subtree.
        for (int i = 0; i < count; i++) {
            children[i].setRoot(root);
        }
    }

    private void fireMutation(int type, GraphicsNode child) {
        // Events are dropped, not queued, while any of the three conditions fails.
        if (mEventListener != null && mRoot != null && mNotifyEnable) {
            MutationEvent evt = new MutationEvent();
            evt.initMutationEvent(this, type, 0, child);
            mEventListener.onMutation(evt);
        }
    }

    /**
     * Tells the listener of each child as if it had just been added, so that a group put into the
     * tree with its children already in it gets them written too.
     */
    public void fireChildsStructureChange() {
        // Pre-order walk: each child is announced by its own parent before that child's children,
        // so a listener hears of a group before its contents.
        for (int i = 0; i < count; i++) {
            fireMutation(MutationEvent.ADDITION, children[i]);
            if (children[i] instanceof CompositeGraphicsNode) {
                ((CompositeGraphicsNode) children[i]).fireChildsStructureChange();
            }
        }
    }

    /**
     * Puts node on top of its siblings: last in the list, painted last.
     */
    public void moveToBack(GraphicsNode node) {
        int index = indexOf(node);
        // A node that isn't a child, or is already last, leaves the list unchanged and fires
        // nothing.
        if (index < 0 || index == count - 1) {
            return;
        }
        // Shifts the children after index one slot left, then writes node into the freed last
        // slot; e.g. [A,B,C] with B copies C down to give [A,C,C], then [A,C,B].
        System.arraycopy(children, index + 1, children, index, count - index - 1);
        children[count - 1] = node;
        fireMutation(MutationEvent.MODIFICATION, node);
    }

    /**
     * @return the number of nodes below this one that are not groups
     */
    public int countLeafNodes() {
        int leaves = 0;
        for (int i = 0; i < count; i++) {
            // An empty nested group adds 0, since only non-group nodes count.
            if (children[i] instanceof CompositeGraphicsNode) {
                leaves += ((CompositeGraphicsNode) children[i]).countLeafNodes();
            } else {
                leaves++;
            }
        }
        return leaves;
    }

    /**
     * Passes a child's area, in this node's coordinates, up to the root.
     */
    public void invalidateChild(GraphicsNode child, RectF rectInParentCoords) {
        CompositeGraphicsNode parent = this;
        // Copied so the caller's rect is never mapped in place.
        RectF rect = new RectF(rectInParentCoords);
        // Each step maps rect through one node's transform into its parent's coordinates and moves
        // up; the loop ends at the first node with no parent or no root, whose own transform is
        // not applied.
        while (parent != null) {
            parent = parent.invalidateChildInParent(rect);
        }
    }

    /**
     * Maps rect from this node's coordinates into its parent's.
     *
     * @return the parent, or null where the walk ends
     */
    public CompositeGraphicsNode invalidateChildInParent(RectF rect) {
        if (mParent == null || mRoot == null) {
            return null;
        }
        // With a null transform rect is left as it is.
        if (mTransform != null) {
            mTransform.mapRect(rect);
        }
        return mParent;
    }

    @Override
    protected void primitivePaint(Canvas g) {
        for (int i = 0; i < count; i++) {
            // Checked before each child, so an interrupted thread stops between children and
            // leaves the later, upper ones unpainted.
            if (HaltingThread.hasBeenHalted()) {
                return;
            }
            if (children[i] != null) {
                children[i].paint(g);
            }
        }
    }

    @Override
    public RectF getPrimitiveBounds() {
        return unionOfChildren(false);
    }

    @Override
    public RectF getGeometryBounds() {
        return unionOfChildren(true);
    }

    /** The union of the children's bounds, or geometry bounds, in this node's coordinates. */
    private RectF unionOfChildren(boolean geometry) {
        // Stays null when there are no children or every child reports null, so callers get null
        // rather than an empty rect.
        RectF bounds = null;
        for (int i = 0; i < count; i++) {
            RectF child = geometry ? children[i].getTransformedGeometryBounds(null)
                    : children[i].getTransformedBounds(null);
            if (child != null) {
                if (bounds == null) {
                    // The first rect is copied so that union never changes a rect a child
                    // returned.
                    bounds = new RectF(child);
                } else {
                    bounds.union(child);
                }
            }
        }
        return bounds;
    }

    @Override
    public Path getOutline() {
        // Empty path when there are no children or none of them has an outline.
        Path outline = new Path();
        for (int i = 0; i < count; i++) {
            Path child = children[i].getOutline();
            if (child == null) {
                continue;
            }
            // Each outline is added through its child's transform, putting it in this node's
            // coordinates; a null transform adds it unmapped.
            Matrix transform = children[i].getTransform();
            if (transform != null) {
                outline.addPath(child, transform);
            } else {
                outline.addPath(child);
            }
        }
        return outline;
    }

    // Hit tests look at the children, the top one first.

    @Override
    public GraphicsNode getNode(PointF dpt, int targetType) {
        // An invisible group hides its whole subtree from hit tests.
        if (!isVisible()) {
            return null;
        }
        // Walks from last to first, so the child painted on top wins; e.g. where A and B both
        // cover the point, B is returned.
        for (int i = count - 1; i >= 0; i--) {
            GraphicsNode node = children[i].getNode(dpt, targetType);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    @Override
    public GraphicsNode getNodeExceptThat(PointF dpt, int[] excludeTypes) {
        if (!isVisible()) {
            return null;
        }
        for (int i = count - 1; i >= 0; i--) {
            GraphicsNode node = children[i].getNodeExceptThat(dpt, excludeTypes);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    @Override
    public void getNodesEntirelyInArea(RectF dpt, ArrayList<GraphicsNode> collectedNodes) {
        // The area collectors pass every child in list order, and each child appends what it finds
        // to the shared collectedNodes.
        for (int i = 0; i < count; i++) {
            children[i].getNodesEntirelyInArea(dpt, collectedNodes);
        }
    }

    @Override
    public void getNodesMostlyInArea(RectF dpt, ArrayList<GraphicsNode> collectedNodes) {
        for (int i = 0; i < count; i++) {
            children[i].getNodesMostlyInArea(dpt, collectedNodes);
        }
    }

    @Override
    public void getIntersectingNodes(Region r, ArrayList<GraphicsNode> collectedNodes) {
        for (int i = 0; i < count; i++) {
            children[i].getIntersectingNodes(r, collectedNodes);
        }
    }

    @Override
    protected void getAllNodes(ArrayList<GraphicsNode> collectedNodes) {
        for (int i = 0; i < count; i++) {
            children[i].getAllNodes(collectedNodes);
        }
    }

    // The List of children.

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public boolean contains(Object node) {
        return indexOf(node) >= 0;
    }

    public Object get(int index) {
        checkIndex(index, count);
        return children[index];
    }

    public int indexOf(Object node) {
        // Compares by identity, not equals, so contains and remove(Object) match only that very
        // node.
        for (int i = 0; i < count; i++) {
            if (children[i] == node) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOf(Object node) {
        for (int i = count - 1; i >= 0; i--) {
            if (children[i] == node) {
                return i;
            }
        }
        return -1;
    }

    public boolean add(Object node) {
        // Appending is an insert at count, which checkIndex accepts because add passes count + 1
        // as the limit.
        add(count, node);
        return true;
    }

    /**
     * Inserts node at index, taking it from the parent it had.
     */
    public void add(int index, Object o) {
        checkIndex(index, count + 1);
        GraphicsNode node = (GraphicsNode) o;
        // A node has one parent, so it is first removed from its old one, which fires a removal
        // there.
        CompositeGraphicsNode oldParent = node.getParent();
        if (oldParent != null) {
            int old = oldParent.indexOf(node);
            oldParent.remove(old);
            // Removing a node that sat before index in this same group shifts the target left by
            // one; e.g. [A,B,C] with add(2, A) removes A to give [B,C], index becomes 1, and the
            // result is [B,A,C], A just before C.
            if (oldParent == this && old < index) {
                index--;
            }
        }
        // The array starts at 4 slots and doubles when full: the fifth add grows it to 8, the
        // ninth to 16.
        if (children == null) {
            children = new GraphicsNode[4];
        } else if (count == children.length) {
            GraphicsNode[] grown = new GraphicsNode[count * 2];
            System.arraycopy(children, 0, grown, 0, count);
            children = grown;
        }
        // Opens a gap at index by shifting count - index children right; with index equal to count
        // nothing moves.
        System.arraycopy(children, index, children, index + 1, count - index);
        children[index] = node;
        count++;
        // Links are set before the event, so the listener sees the child already attached, with
        // the root spread through its subtree by setRoot.
        node.setParent(this);
        node.setRoot(getRoot());
        invalidateGeometryCache();
        fireMutation(MutationEvent.ADDITION, node);
    }

    public Object set(int index, Object o) {
        // Replaces by removing then adding, so listeners get a removal then an addition, and the
        // returned old node is already detached.
        Object old = remove(index);
        add(index, o);
        return old;
    }

    public Object remove(int index) {
        checkIndex(index, count);
        GraphicsNode node = children[index];
        // Shifts later children left, then nulls the old last slot so the array keeps no reference
        // past count.
        System.arraycopy(children, index + 1, children, index, count - index - 1);
        children[--count] = null;
        invalidateGeometryCache();
        // The event fires while the node still has this group as parent and still has its root;
        // both links are cut only afterwards.
        fireMutation(MutationEvent.REMOVAL, node);
        node.setParent(null);
        node.setRoot(null);
        return node;
    }

    public boolean remove(Object node) {
        int index = indexOf(node);
        // A node not in this group gives false and changes nothing.
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    public void clear() {
        // Detaches each child without a removal event of its own; listeners get one clear event
        // with no related node.
        for (int i = 0; i < count; i++) {
            children[i].setParent(null);
            children[i].setRoot(null);
            children[i] = null;
        }
        count = 0;
        invalidateGeometryCache();
        fireMutation(MutationEvent.CLEAR, null);
    }

    private static void checkIndex(int index, int limit) {
        // limit is count for reading or removing and count + 1 for inserting; e.g. with 3 children
        // add accepts 0 to 3, get only 0 to 2.
        if (index < 0 || index >= limit) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + (limit));
        }
    }

    public Iterator iterator() {
        // The view-based methods act on the live group: iterator removal, addAll, removeAll and
        // retainAll all reach remove or add here, so each single change fires its own event.
        return view.iterator();
    }

    public ListIterator listIterator() {
        return view.listIterator();
    }

    public ListIterator listIterator(int index) {
        return view.listIterator(index);
    }

    public List subList(int fromIndex, int toIndex) {
        return view.subList(fromIndex, toIndex);
    }

    public Object[] toArray() {
        return view.toArray();
    }

    public Object[] toArray(Object[] a) {
        return view.toArray(a);
    }

    public boolean containsAll(Collection c) {
        return view.containsAll(c);
    }

    // Adds one node at a time at the end; a node of c that is already a child here moves to the
    // end.
    public boolean addAll(Collection c) {
        return view.addAll(c);
    }

    public boolean addAll(int index, Collection c) {
        return view.addAll(index, c);
    }

    public boolean removeAll(Collection c) {
        return view.removeAll(c);
    }

    public boolean retainAll(Collection c) {
        return view.retainAll(c);
    }
}
