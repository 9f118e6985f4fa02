package com.braneza.marathon.protocol;

/**
 * Gender codes via value(). FEMALE comes first, so ordinal 0 maps to value 2.
 */
public enum ENUM_GENDER {
	/* 女 */
	FEMALE(2),
	

	
	/* 男 */
	MALE(1),
	
	/* 保密 */
	SECRET(0),
	
	
	;
	
	private int value = 0;
	
	private ENUM_GENDER(int value) {    //    必须是private的，否则编译错误
		this.value = value;
	}
	
	public int value() {
		return this.value ;
	}
	

}
