package com.braneza.marathon.protocol;

/**
 * Banner kinds with wire integers from value(). LINK is ordinal 0 but value 1.
 */
public enum ENUM_BANNER_TYPE {
	LINK(1),

	KEYWORD(2),

	;

	private int value = 0;

	private ENUM_BANNER_TYPE(int value) {    //    必须是private的，否则编译错误
		this.value = value;
	}

	public int value() {
		return this.value;
	}


}
