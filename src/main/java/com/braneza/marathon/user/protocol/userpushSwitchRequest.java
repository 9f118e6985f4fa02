package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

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

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			this.ver = jsonObject.optInt("ver");
			this.uid = jsonObject.optString("uid");
			this.sid = jsonObject.optString("sid");
			this.uuid = jsonObject.optString("uuid");
			this.push_switch = jsonObject.optInt("push_switch");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("ver", this.ver);
		localItemObject.put("uid", this.uid);
		localItemObject.put("sid", this.sid);
		localItemObject.put("uuid", this.uuid);
		localItemObject.put("push_switch", this.push_switch);
		return localItemObject;
	}
}
