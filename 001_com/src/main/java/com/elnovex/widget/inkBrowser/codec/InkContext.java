/*
 * Holds the state shared by codecs during one decode or encode pass: the NodeMap document, the
 * tree builder, two-way maps between ValueNode elements and SceneNodes, quick lists of TextNode
 * and Stroke nodes, and bridge registries keyed by element type and by node type. Codecs call bind
 * and unbind as they pair nodes, and getNode and getElement to translate in either direction, for
 * example in mutation events. The status and the edit mode are separate settings that codecs read
 * to decide whether to bind and listen. Bridges come from the BridgeInstaller given to
 * setExtension, which setDocument and a first getBridge call both invoke, so the installer must be
 * set before either.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.widget.inkBrowser.element.SceneNode;
import com.elnovex.widget.inkBrowser.element.TextNode;
import com.elnovex.widget.inkBrowser.xmlmodel.NodeMap;
import com.elnovex.widget.inkBrowser.xmlmodel.ValueNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 代表上下文环境的类，包括各种解码、编码中所需要用到的辅助信息
 */

public class InkContext {
    /**
     * 墨迹文件
     */
    Ink ink;

    /**
     * 数据的xml寄存器，持有全部数据。如有修改，也以此为准
     */
    protected NodeMap document;

    /**
     * 构造元素-结点的注册表。
     */
    protected HashMap<ValueNode, SceneNode> elementToNode;

    /**
     * 构造结点-元素的注册表。
     */
    protected HashMap<SceneNode, ValueNode> nodeToElement;

    /**
     * 生成结点对象的构造器
     */
    protected TreeBuilder gvtBuilder;

    /**
     * 构造对象映射表，按元素类型索引
     */
    protected HashMap<Integer, Bridge> elementBridges;

    /**
     * 构造对象映射表，按结点类型索引
     */
    protected HashMap<Integer, Bridge> nodeBridges;

    /**
     * These values share one field, so only one holds at a time: setInteractive(true) followed by
     * setDynamic(false) leaves STATUS_STATIC, not interactive.
     */
    public static final int STATUS_STATIC = 0;
    public static final int STATUS_INTERACTIVE = 1;
    public static final int STATUS_DYNAMIC = 2;
    private int status = STATUS_STATIC; // 状态

    public static final int MODE_READONLY = 0; // 只读
    public static final int MODE_EDITABLE = 1; // 可编辑

    private int editMode = MODE_READONLY; // 编辑模式

    /**
     * Kept in step with the maps by bind and unbind so that text nodes and strokes can be reached
     * without scanning every binding.
     */
    ArrayList<TextNode> textNodes = new ArrayList<TextNode>();
    ArrayList<Stroke> strokes = new ArrayList<Stroke>();

    /**
     * 返回所有的TextNode
     */
    public ArrayList<TextNode> getTextNodes() {
        // Returns the live list itself, so a caller's changes alter what the context holds.
        return textNodes;
    }

    /**
     * 返回所有的Stroke
     */
    public ArrayList<Stroke> getStrokes() {
        return strokes;
    }

    /**
     * 设置源墨迹文件
     */
    public void setInk(Ink ink) {
        this.ink = ink;
    }

    /**
     * 获取源墨迹文件
     */
    public Ink getInk() {
        return ink;
    }

    /**
     * 清除所有的绑定关系
     */
    public void clear() {
        // The maps exist only after the first bind. Clearing empties both maps and both quick
        // lists but keeps the document, the builder, the bridges and the modes.
        if (nodeToElement != null || elementToNode != null) {
            nodeToElement.clear();
            elementToNode.clear();
            textNodes.clear();
            strokes.clear();
        }
    }

    /**
     * 返回文档结点。
     * 
     * @return 文档。
     */
    public NodeMap getDocument() {
        return document;
    }

    /**
     * 仅供编码器内部使用
     */
    protected void setDocument(NodeMap document) {
        // Setting the document runs the installer at once, so bridges are registered against this
        // context as soon as a document is attached.
        this.document = document;

        // 以下开始对数据结点的类型进行注册。

        initBridges();
    }

    /**
     * 返回结点构造器。
     * 
     * @return 构造器。
     */
    public TreeBuilder getGvtBuilder() {
        return gvtBuilder;
    }

    /**
     * 仅供编码器内部使用
     */
    protected void setGvtBuilder(TreeBuilder gvtBuilder) {
        this.gvtBuilder = gvtBuilder;
    }

    /**
     * 判断是否是动态场景
     * 
     * @return 是、否。
     */
    public boolean isDynamic() {
        if (status == STATUS_DYNAMIC) {
            return true;
        }

        return false;
    }

    /**
     * 是否是活动场景（非静态）
     */
    public boolean isActive() {
        // True for both STATUS_INTERACTIVE and STATUS_DYNAMIC; addNode uses this to decide whether
        // a read-only scene is still bound.
        if (status != STATUS_STATIC) {
            return true;
        }

        return false;
    }

    /**
     * 设置状态
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 设置是否是动态场景
     * 
     * @param dynamic true - 动态，false - 静态。
     */
    public void setDynamic(boolean dynamic) {
        if (dynamic) {
            setStatus(STATUS_DYNAMIC);
        } else {
            setStatus(STATUS_STATIC);
        }
    }

    /**
     * 设置是否是交互场景
     */
    public void setInteractive(boolean interactive) {
        if (interactive) {
            setStatus(STATUS_INTERACTIVE);
        } else {
            setStatus(STATUS_STATIC);
        }
    }

    /**
     * 判断是否是只读场景
     * 
     * @return 是、否。
     */
    public boolean isReadOnly() {
        if (editMode == MODE_READONLY) {
            return true;
        }

        return false;
    }

    /**
     * 设置是否是只读场景
     * 
     * @param readonly true - 只读，false - 可编辑。
     */
    public void setReadOnly(boolean readonly) {
        if (readonly) {
            editMode = MODE_READONLY;
        } else {
            editMode = MODE_EDITABLE;
        }
    }

    /**
     * 前、后台结点的映射
     */
    public void bind(ValueNode element, SceneNode node) {
        // Both maps are created together, so elementToNode being null means nodeToElement is null
        // too, which the lookups below rely on.
        if (elementToNode == null) {
            elementToNode = new HashMap<ValueNode, SceneNode>();
            nodeToElement = new HashMap<SceneNode, ValueNode>();
        }

        // 这两类是个特例，需要快速访问
        if (node instanceof TextNode) {
            // Binding the same TextNode twice adds it to the list twice, while the maps keep one
            // entry per key.
            textNodes.add((TextNode)node);
        } else if(node instanceof Stroke) {
            strokes.add((Stroke)node); 
        }

        // Binding an element to a second node replaces its forward entry, but the first node's
        // reverse entry in nodeToElement stays.
        elementToNode.put(element, node);
        nodeToElement.put(node, element);
    }

    /**
     * 前、后台结点解除映射
     */
    public void unbind(ValueNode element) {
        if (elementToNode == null) {
            return;
        }

        // The node is found through the forward map so its reverse entry and its quick-list entry
        // can be dropped too; List.remove removes only the first matching occurrence.
        SceneNode node = elementToNode.get(element);
        elementToNode.remove(element);

        if (node != null) {
            nodeToElement.remove(node);

            // 这两类是个特例，需要快速访问
            if (node instanceof TextNode) {
                textNodes.remove(node);
            } else if(node instanceof Stroke) {
                strokes.remove(node); 
            }
        }
    }

    /**
     * 获取对应的UI结点
     */
    public SceneNode getNode(ValueNode element) {
        // Null both before any bind and for an element that was never bound.
        if (elementToNode != null) {
            return elementToNode.get(element);
        }

        return null;
    }

    /**
     * 获取对应的数据结点
     */
    public ValueNode getElement(SceneNode node) {
        if (nodeToElement != null) {
            return nodeToElement.get(node);
        }

        return null;
    }

    public String describe() {
        int size1 = nodeToElement == null ? 0 : nodeToElement.size();
        int size2 = elementToNode == null ? 0 : elementToNode.size();

        return "element size = " + size1 + ", node size = " + size2;
    }

    /**
     * 判断缺省列表中是否有某种xml编码器
     * 
     * @param element 元素结点
     * @return true - 有，false - 没有
     */
    public boolean hasElementCodec(ValueNode element) {
        // The element's getChildCount() value is the key here, the same one getElementBridge uses;
        // the result is true only if the registered bridge is also a NodeBridge.
        if (elementBridges != null && element != null) {
            int localName = element.getChildCount();
            return (elementBridges.get(localName) instanceof NodeBridge);
        }

        return false;
    }

    /**
     * 判断缺省列表中是否有某种node编码器
     * 
     * @param node 场景结点
     * @return true - 有，false - 没有
     */
    public boolean hasNodeCodec(SceneNode node) {
        if (nodeBridges != null && node != null) {
            // node.getType() is matched against the category that registerBridge stored the bridge
            // under.
            return (nodeBridges.get(node.getType()) instanceof NodeBridge);
        }

        return false;
    }

    /**
     * 返回某种node的构造映射表
     * 
     * @param node 场景结点
     * @return 如果没有，返回null
     */
    public Bridge getNodeBridge(SceneNode node) {
        if (nodeBridges != null && node != null) {
            return nodeBridges.get(node.getType());
        }

        return null;
    }

    /**
     * 寻找对应的编码器
     * 
     * @param element 元素结点
     * @return 可能为null。
     */
    public Bridge getElementBridge(ValueNode element) {
        if (element == null) {
            return null;
        }

        int localName = element.getChildCount();
        return getBridge(localName);
    }

    public Bridge getBridge(int localName) {
        // Registers the bridges through the installer on first use if none have been registered
        // yet.
        if (elementBridges == null) {
            initBridges();
        }

        Bridge bridge = elementBridges.get(localName);

        // In dynamic mode each call goes through createBridge(), which may hand out a new object;
        // AbstractNodeCodec returns itself. In any other mode the registered instance is shared.
        if (isDynamic()) {
            return bridge == null ? null : bridge.createBridge();
        } else {
            return bridge;
        }
    }

    /**
     * The same bridge is stored under both keys, and a later registration with an equal key
     * replaces the earlier one. For example, RecognizedTextCodec goes into elementBridges under 38
     * and into nodeBridges under 7.
     */
    public void registerBridge(int localName, int nodeType, Bridge bridge) {
        if (elementBridges == null) {
            elementBridges = new HashMap<Integer, Bridge>();
        }
        elementBridges.put(localName, bridge);

        if (nodeBridges == null) {
            nodeBridges = new HashMap<Integer, Bridge>();
        }
        nodeBridges.put(nodeType, bridge);
    }

    /**
     * 登记新的编码器或者修改缺省列表中的编码器。 不管当前列表中是否有同名的编码器，都无条件进行替换。
     * 
     * @param bridge 编码器。
     */
    public void registerBridge(Bridge bridge) {
        registerBridge(bridge.getTypeId(), bridge.getCategory(), bridge);
    }

    /**
     * 从列表中卸载对应的编码器。如果有同名的，将被无条件卸载。
     * 
     * @param localName 编码器名称。
     */
    public void unregisterBridge(String localName) {
        if (elementBridges != null) {
            Bridge bridge = elementBridges.get(localName);
            if (bridge != null) {
                elementBridges.remove(localName);
                // The nodeBridges entry is removed by the bridge's category, matching the key
                // registerBridge stored it under.
                nodeBridges.remove(bridge.getCategory());
            }
        }
    }

    private BridgeInstaller extension = null;

    private void initBridges() {
        // All registration is delegated to the installer given to setExtension.
        extension.install(this);
    }

    public void setExtension(BridgeInstaller extension) {
        this.extension = extension;
    }
}
