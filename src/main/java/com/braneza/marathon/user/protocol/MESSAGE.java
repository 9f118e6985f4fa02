/*
 * Holds a push message as a stored table row and converts it to and from JSON. fromJson reads each
 * field from the key of the same name, and toJson writes the fields back under those keys.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MESSAGE")
public class MESSAGE extends DataBaseModel {

		/**
		 * Stored in the message_id column, but read and written in JSON under the key id.
		 */
		@Column(name="message_id")  
		public String id; //  消息标识

		@Column(name = "alert")  
		public String alert;//  消息内容

		@Column(name = "badge")  
		public int badge; //  未阅读消息数

		@Column(name = "sound")  
		public String sound; //  推送铃声

		@Column(name = "title")  
		public String title; //  消息标题

		@Column(name = "type")  
		public String type; //  消息类型

		@Column(name = "url")  
		public String url; //  详情url


		@Override
		public void fromJson(JSONObject jsonObject) throws JSONException {
			// With a null object every field keeps its default: null strings and badge 0.
			if (jsonObject != null) {
				// Missing string keys become empty strings, and a missing badge becomes 0.
				this.id = jsonObject.optString("id");
				this.alert = jsonObject.optString("alert");
				this.badge = jsonObject.optInt("badge");
				this.sound = jsonObject.optString("sound");
				this.title = jsonObject.optString("title");
				this.type = jsonObject.optString("type");
				this.url = jsonObject.optString("url");
				

			}

		}

		public JSONObject toJson() throws JSONException {
			JSONObject localItemObject = new JSONObject();
			localItemObject.put("id", this.id);
			localItemObject.put("alert", this.alert);
			localItemObject.put("badge", this.badge);
			localItemObject.put("sound", this.sound);
			localItemObject.put("title", this.title);
			localItemObject.put("type", this.type);
			localItemObject.put("url", this.url);

			return localItemObject;
		}

}
