/*
 * Maps device kinds to the integer codes sent to the server, with UNKNOWN as 0.
 */
package com.braneza.marathon.user.protocol;

public enum ENUM_DEVICE {
	IPHONE(1),
	IPAD(2),
	UNKNOWN(0),
	APHONE(3),
	APAD(4);
	
	private int value = 0;
	
	ENUM_DEVICE(int i){
		this.value = i;
	}

	public int value(){
		return this.value;
	}
}
