package com.braneza.marathon.protocol;

/**
 * Message kinds via value(), listed from 3 down to 0, so ordinal and value run in opposite
 * directions.
 */
public enum ENUM_MESSAGE_TYPE {
	/* 关键字 */
	KEYWORD(3),
	

	
	/* 链接 */
	LINK(2),
	
	/* 文字 */
	TEXT(1),
	
	/* 未知 */
	UNKNOWN(0),
	
	
	;
	
	private int value = 0;
	
	private ENUM_MESSAGE_TYPE(int value) {    //    必须是private的，否则编译错误
		this.value = value;
	}
	
	public int value() {
		return this.value ;
	}
	

}
