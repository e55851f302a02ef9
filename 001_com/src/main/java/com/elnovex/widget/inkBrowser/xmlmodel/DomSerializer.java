package com.elnovex.widget.inkBrowser.xmlmodel;

import org.xml.sax.SAXException;

/**
 * DOM树的序列化及反序列化工具的抽象接口。
 */
public abstract class DomSerializer {

	/**
	 * 序列化DOM树。
	 * 
	 * @param dom DOM树
	 * 
	 * @return 序列化的字节数组。
	 */
	public abstract byte[] serialize(NodeMap dom);

	/**
	 * 反序列化DOM树。
	 * 
	 * @param bytes 序列化的字节数组。
	 * 
	 * @return DOM树。
	 * 
	 * @throws SAXException 如果发生解读错误。
	 */
	public abstract NodeMap parse(byte[] bytes) throws SAXException;

	/**
	 * 创建NodeMap。
	 * 
	 * @return NodeMap。
	 */
	public abstract NodeMap createNodeMap();
}
