package com.braneza.marathon.protocol;

/**
 * Platform codes via value(). ANDROID is ordinal 0 but value 2, and UNKNOWN is ordinal 2 but value
 * 0.
 */
public enum ENUM_PLATFORM {
	/* 安卓 */
	ANDROID(2),

	/* 苹果 */
	IOS(1),

    /* 未知 */
    UNKNOWN(0),

    ;

	private int value = 0;

	private ENUM_PLATFORM(int value) {    //    必须是private的，否则编译错误
		this.value = value;
	}

	public int value() {
		return this.value;
	}


}
