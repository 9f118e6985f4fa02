package com.braneza.marathon.protocol;

/**
 * Message sources via value(). SYSTEM is ordinal 0 but value 1, and PUSH is ordinal 1 but value 0.
 */
public enum ENUM_MESSAGE_PLATFORM {
	/* 系统消息 */
	SYSTEM(1),
	

	
	/* 推送消息 */
	PUSH(0),
	
	
	;
	
	private int value = 0;
	
	private ENUM_MESSAGE_PLATFORM(int value) {    //    必须是private的，否则编译错误
		this.value = value;
	}
	
	public int value() {
		return this.value ;
	}
	

}
