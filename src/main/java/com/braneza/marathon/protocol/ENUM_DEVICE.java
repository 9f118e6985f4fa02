package com.braneza.marathon.protocol;

/**
 * Device kinds keyed by value(). UNKNOWN is declared third, so its ordinal is 2 while value()
 * returns 0.
 */
public enum ENUM_DEVICE {
	/* 苹果手机 */
	IPHONE(1),

	/* 苹果平板 */
	IPAD(2),

    /* 未知 */
    UNKNOWN(0),

    /*android手机*/
    APHONE(3),

    /*android平板*/
    APAD(4),
    ;

	private int value = 0;

	private ENUM_DEVICE(int value) {    //    必须是private的，否则编译错误
		this.value = value;
	}

	public int value() {
		return this.value;
	}


}
