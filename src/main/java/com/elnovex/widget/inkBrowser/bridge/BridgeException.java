package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * 代表编码、解码中产生的异常。
 * 
 */

public class BridgeException extends RuntimeException {
	
	/**
	 * 相关的反序列化Element结点
	 */
	protected Element element;
	
	/**
	 * 相关的序列化后的UI结点
	 */
	protected GraphicsNode node;
    
    /**
     * 异常码
     */
    protected String code;
    
    /**
     * 参数表
     */
    protected Object[] params;
    
    /**
     * 编码对应的行
     */
    protected int line;
    
    /**
     * line defaults to 0 and node to null until the setters are called.
     */
    public BridgeException(Element element, String code, Object[] params) {
    	this.element = element;
        this.code = code;
        this.params = params;
    }

    /**
     * 相关的XML结点
     * @return 相关的XML结点
     */
    public Element getElement() {
    	return element;
    }

    /**
     * 设置结点行号
     * @param line
     */
    public void setLine(int line) {
    	this.line = line;
    }
    
    /**
     * 相关的序列化后的UI结点
     * @param node
     */
    public void setGraphicsNode(GraphicsNode node) {
    	this.node = node;
    }
    
    /**
     * 相关的序列化后的UI结点
     */
    public GraphicsNode getGraphicsNode() {
    	return node;
    }
    
    @Override
    public String getMessage() {
		// Used when the exception has no element.
		String lname = "<Unknown Element>";
		if (element != null) {
			// The element is identified by its name, the same value used as the bridge key.
			lname = Integer.toString(element.getName());
		}
    	// There is no separator between the line number and "element".
    	return "Exception: " + code + "\n" + "line " + line + "element " + lname;
    }

    /**
     * 错误码
     * @return 错误码
     */
    public String getCode() {
    	return code;
    }
}
