package com.elnovex.pennable.enote.content;

/**
 * 
 * 运行异常类
 *
 */
public class EnoteException extends Exception{
	
	/**
	 * Keeps the serialized form compatible, so leave this value unchanged when fields change.
	 */
	private static final long serialVersionUID = 6851180881421570517L;

	/**
	 * 缺省构造函数 
	 */
	public EnoteException() {
	}
	
	/**
	 * 构造函数 
	 * @param errorMessage
	 */
	public EnoteException(String errorMessage){ //创建带有错误消息的实例  
		super(errorMessage);
	}
	
	/**
	 * 构造函数
	 * @param errorMessage
	 * @param cause
	 */
	public EnoteException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

	/**
	 * 构造函数
	 * @param throwable
	 */
	public EnoteException(Throwable throwable) {
		super(throwable);
	}
}
