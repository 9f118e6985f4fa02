/*
 * Maps client platforms to the integer codes sent in requests.
 */
package com.braneza.marathon.user.protocol;

public enum ENUM_PLATFORM {
	ANDROID(2),
	IOS(1),
	UNKNOWN(0);
	
	private int value = 0;
	
	ENUM_PLATFORM(int i){
		this.value = i;
	}

	public int value(){
		return this.value;
	}

}
