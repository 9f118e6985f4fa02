package com.braneza.marathon.protocol;

/**
 * Error codes via value(). SESSION_EXPIRED has ordinal 1 but value 2, so compare value(), not
 * ordinal().
 */
public enum ENUM_ERROR_CODE {
	/* 无错误 */
	OK(0),
	

	
	/* SESSION过期 */
	SESSION_EXPIRED(2),

    /* 未知错误 */
    UNKNOWN_ERROR(1),

    ;
	
	private int value = 0;
	
	private ENUM_ERROR_CODE(int value) {    //    必须是private的，否则编译错误
		this.value = value;
	}
	
	public int value() {
		return this.value ;
	}
	

}
