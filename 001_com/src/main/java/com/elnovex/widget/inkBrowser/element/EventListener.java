package com.elnovex.widget.inkBrowser.element;

/**
 * Receives MutationEvents from SceneNode.notifyAttributeChanged.
 */
public interface EventListener {
	/**
	 * 描述：事件监听器执行接口
	 * 
	 * @param event	监听事件
	 */
	public boolean onEvent(MutationEvent event);
}
