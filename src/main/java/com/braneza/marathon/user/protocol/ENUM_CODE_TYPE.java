/*
 * Maps the two verification-code purposes to the integers sent to the server.
 */
package com.braneza.marathon.user.protocol;

public enum ENUM_CODE_TYPE {
	SIGNIN(0),
	SIGNUP(1);
	
	private int value = 0;
	
	ENUM_CODE_TYPE(int i){
		this.value = i;
	}

	public int value(){
		return this.value;
	}
}
