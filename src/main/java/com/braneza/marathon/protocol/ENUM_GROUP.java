package com.braneza.marathon.protocol;

/**
 * User group codes via value(). Declaration order gives STAFF ordinal 0 but value 1.
 */
public enum ENUM_GROUP {
	/* 员工 */
	STAFF(1),
	

	
	/* 管理员 */
	SUPERVISOR(2),
	
	/* 默认 */
	NORMAL(0),
	
	
	;
	
	private int value = 0;
	
	private ENUM_GROUP(int value) {    //    必须是private的，否则编译错误
		this.value = value;
	}
	
	public int value() {
		return this.value ;
	}
	

}
