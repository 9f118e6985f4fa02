package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

/**
 * Push on/off request; push_switch is 1 for on and 0 for off, uuid the device id.
 */
@Table(name = "userpushSwitchRequest")
public class userpushSwitchRequest extends DataBaseModel {

	@Column(name = "ver")
	public int ver;

	@Column(name = "uid")
	public String uid;

	@Column(name = "sid")
	public String sid;

	@Column(name = "uuid")
	public String uuid;

	@Column(name = "push_switch")
	public int push_switch;
}
