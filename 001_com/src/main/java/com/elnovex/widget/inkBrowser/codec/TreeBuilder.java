/*
 * Builds a scene graph from an element tree and writes scene nodes back as elements, handing each
 * node or element to the bridge the context finds for it. A build resets the context, stores the
 * document and registers this builder, which container bridges later use to write newly added
 * children. Building recurses depth first: create the node, attach it, build its children, then
 * apply its attributes. Both recursive steps check AbortState before each element and throw
 * AbortException to unwind the whole walk.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.util.AbortState;
import com.elnovex.widget.inkBrowser.xmlmodel.Node;
import com.elnovex.widget.inkBrowser.xmlmodel.NodeMap;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;
import com.elnovex.widget.inkBrowser.element.FrameNode;
import com.elnovex.widget.inkBrowser.element.GroupNode;
import com.elnovex.widget.inkBrowser.gvt.RootNode;
import com.elnovex.widget.inkBrowser.element.SceneNode;

public class TreeBuilder {

    /**
     * Starts a new document from a blank w by h frame. The frame's element is appended as a
     * document item before the bridge writes its values into it. Returns null when no node bridge
     * is found or the bridge creates no element.
     */
    public RootNode buildDocumentWithSize(InkContext context, NodeMap doc, float w, float h) {
        context.clear();
        context.setDocument(doc);
        context.setGvtBuilder(this);
        RootNode root = new RootNode();
        FrameNode svgFrame = new FrameNode(w, h);
        root.add(svgFrame);

        Bridge b = context.getNodeBridge(svgFrame);
        if (null != b && b instanceof NodeBridge) {
            NodeBridge bp = (NodeBridge) b;
            ValueNode svg = bp.createElement(context, svgFrame);
            if (null == svg) {
                return null;
            }
            doc.appendItem(svg);
            bp.writeElement(context, svgFrame, svg);
        } else {
            return null;
        }

        return root;
    }

    /**
     * Rebuilds the scene from the document's first item, whose bridge must produce a GroupNode for
     * the cast. Returns null when there is no suitable bridge or no node is created.
     */
    public RootNode buildDocument(InkContext context, NodeMap doc) {
        context.clear();
        context.setDocument(doc);
        context.setGvtBuilder(this);
        RootNode root = new RootNode();
        ValueNode svgRoot = doc.getFirstItem();

        SceneNode svgFrame;
        Bridge b = context.getElementBridge(svgRoot);
        if (null != b && b instanceof NodeBridge) {
            NodeBridge bp = (NodeBridge) b;
            svgFrame = bp.createNode(context, svgRoot);
            if (null == svgFrame) {
                return null;
            }
            root.add(svgFrame);
            buildChildren(context, svgRoot, (GroupNode) svgFrame);
            bp.applyNodeAttributes(context, svgRoot, svgFrame);
        } else {
            return null;
        }
        return root;
    }

    /**
     * Builds a detached subtree for one element: nothing is added to a parent, and an element the
     * bridge rejects gives null.
     */
    public SceneNode buildNode(InkContext context, ValueNode elem) {
        Bridge b = context.getElementBridge(elem);
        SceneNode node = null;
        if (null != b && b instanceof NodeBridge) {
            NodeBridge bp = (NodeBridge) b;
            if (!bp.acceptsElement(elem)) {
                return null;
            }
            node = bp.createNode(context, elem);
            if (null != node) {
                if (bp.hasChildren()) {
                    buildChildren(context, elem, (GroupNode) node);
                }
                bp.applyNodeAttributes(context, elem, node);
            }
        }
        return node;
    }

    /**
     * Unlike writeChild, this creates no element and skips the abort check; the node's values are
     * written straight into parElem.
     */
    public void writeNode(InkContext context, SceneNode node, ValueNode parElem) {
        Bridge b = context.getNodeBridge(node);
        if (null != b && b instanceof NodeBridge) {
            NodeBridge bp = (NodeBridge) b;
            try {
                if (bp.hasChildren()) {
                }
                bp.writeElement(context, node, parElem);
            } catch (CodecException e) {
                e.getCodec();
                throw e;
            }
        }
    }

    protected void buildChildren(InkContext context, ValueNode parElem, GroupNode parent) {
        for (Node child = parElem.getFirstChild(); null != child; child = child.getNextSibling()) {
            // Only children whose node type is 1 are built; any other kind is skipped.
            if (1 == child.getNodeType()) {
                buildChild(context, (ValueNode) child, parent);
            }
        }
    }

    protected void buildChild(InkContext context, ValueNode elem, GroupNode parent) {
        if (AbortState.isAborted()) {
            throw new AbortException();
        }
        Bridge b = context.getElementBridge(elem);
        // An element with no node bridge is skipped together with its whole subtree.
        if (null != b && b instanceof NodeBridge) {
            NodeBridge bp = (NodeBridge) b;
            SceneNode node = null;
            CodecException ce = null;

            try {
                node = bp.createNode(context, elem);

                if (null != node) {
                    parent.getChildren().add(node);
                    if (bp.hasChildren()) {
                        buildChildren(context, elem, (GroupNode) node);
                    }
                    bp.applyNodeAttributes(context, elem, node);
                }
            } catch (CodecException e) {
                // Keep the partly built node before passing the error on
                node = e.getNode();
                if (null != node) {
                    parent.getChildren().add(node);
                    bp.applyNodeAttributes(context, elem, node);
                    // Clearing the node stops each enclosing buildChild, which catches the same
                    // exception as it passes up, from attaching the node a second time.
                    e.setNode(null);
                }
                ce = e;
            }
            // The error still propagates, so later siblings at every enclosing level are not
            // built.
            if (null != ce) {
                throw ce;
            }
        }
    }

    protected void writeChild(InkContext context, SceneNode node, ValueNode parElem) {
        if (AbortState.isAborted()) {
            throw new AbortException();
        }
        Bridge b = context.getNodeBridge(node);
        ValueNode elem;
        if (null != b && b instanceof NodeBridge) {
            NodeBridge bp = (NodeBridge) b;
            try {
                elem = bp.createElement(context, node);
                if (null != elem) {
                    // Locked nodes are placed before all other children
                    if (node.isLocked()) {
                        // For example, existing children A and B plus a locked L end up in the
                        // order L, A, B.
                        Node firstChild = parElem.getFirstChild();
                        if (null != firstChild) {
                            parElem.insertBefore(elem, firstChild);
                        } else {
                            parElem.appendChild(elem);
                        }
                    } else {
                        parElem.appendChild(elem);
                    }
                    if (bp.hasChildren()) {
                    }
                    bp.writeElement(context, node, elem);
                }
            } catch (CodecException e) {
                e.getCodec();
                throw e;
            }
        }
    }
}
