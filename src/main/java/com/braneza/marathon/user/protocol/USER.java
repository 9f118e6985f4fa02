/*
 * Holds a user's profile, including body measurements and running totals, as a stored table row
 * and converts it to and from the profile JSON. fromJson reads each field from the key of the same
 * name and builds a nested PHOTO for the avatar. toJson writes the same keys back and nests the
 * avatar's own JSON. Every body measurement is kept as a string, so the model does no unit or
 * range checks.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "USER")
public class USER extends DataBaseModel {

		/**
		 * The column is USER_id, but the JSON key is id.
		 */
		@Column(name="USER_id")  
		public String id; 	// 用户Id

		@Column(name = "age")  
		public String age;	// 年龄

		@Column(name = "username")  
		public String username; 	// 用户名

		@Column(name = "nickname")  
		public String nickname;	// 昵称

		@Column(name = "gender")  
		public int gender; // 性别
		
		/**
		 * The column is group_id, while the JSON key and the field are both group.
		 */
		@Column(name = "group_id")  
		public int group; // 运动小组
		
		@Column(name = "height")  
		public String height; // 身高

		@Column(name = "weight")  
		public String weight; // 体重
		
		@Column(name = "bust")  
		public String bust; // 胸围
		
		@Column(name = "waist")  
		public String waist; // 腰围
		
		@Column(name = "hips")  
		public String hips; // 臀围
		
		@Column(name = "foot_length")  
		public String foot_length; // 足长

		@Column(name = "foot_width")  
		public String foot_width; // 足宽

		@Column(name = "joined_at")  
		public String joined_at; // 加入时间
		
		@Column(name = "credits")  
		public String credits; // 积分
		
		/**
		 * In JSON this is a nested object under the key avatar.
		 */
		@Column(name = "avatar")  
		public PHOTO avatar; 	// 头像

		@Column(name = "count")  
		public int count;	// 跑步次数

		@Column(name = "total")  
		public int total;	// 跑步总次数
		
		@Column(name = "distance")  
		public String distance;	// 跑步距离
		

		// 根据JSONObject 生成 Item对象

		@Override
		public void fromJson(JSONObject jsonObject) throws JSONException {
			// A null object leaves every field at its default: null strings, 0 ints and a null
			// avatar.
			if (jsonObject != null) {
				this.gender = jsonObject.optInt("gender");
				this.distance = jsonObject.optString("distance");
				this.count = jsonObject.optInt("count");
				this.weight = jsonObject.optString("weight");
				this.foot_width = jsonObject.optString("foot_width");
				// A PHOTO is created even when the reply has no avatar key, and it is then filled
				// from null. So after any parse of a non-null object, avatar is never null.
				PHOTO avatarObject = new PHOTO();
				avatarObject.fromJson(jsonObject.optJSONObject("avatar"));
				this.avatar = avatarObject;
				this.joined_at = jsonObject.optString("joined_at");
				this.total = jsonObject.optInt("total");
				this.hips = jsonObject.optString("hips");
				this.credits  = jsonObject.optString("credits");
				this.nickname = jsonObject.optString("nickname");
				this.bust = jsonObject.optString("bust");
				this.waist = jsonObject.optString("waist");
				this.id = jsonObject.optString("id");
				this.age = jsonObject.optString("age");
				this.foot_length = jsonObject.optString("foot_length");
				this.group = jsonObject.optInt("group");
				this.username = jsonObject.optString("username");
				this.height = jsonObject.optString("height");
			}

		}

		public JSONObject toJson() throws JSONException {
			JSONObject localItemObject = new JSONObject();
			// Int fields are always written. A null string field is dropped, because put with a
			// null value removes the key.
			localItemObject.put("gender", this.gender);
			localItemObject.put("distance", this.distance);
			localItemObject.put("count", this.count);
			localItemObject.put("weight", this.weight);
			localItemObject.put("foot_width", this.foot_width);
			// This guard only matters for objects that were never parsed, because fromJson on a
			// non-null object always assigns an avatar.
			if (avatar != null) {
				localItemObject.put("avatar", this.avatar.toJson());
			}
			localItemObject.put("joined_at", this.joined_at);
			localItemObject.put("total", this.total);
			localItemObject.put("hips", this.hips);
			localItemObject.put("credits", this.credits);
			localItemObject.put("nickname", this.nickname);
			localItemObject.put("bust", this.bust);
			localItemObject.put("waist", this.waist);
			localItemObject.put("id", this.id);
			localItemObject.put("age", this.age);
			localItemObject.put("foot_length", this.foot_length);
			localItemObject.put("group", this.group);
			localItemObject.put("username", this.username);
			localItemObject.put("height", this.height);
			return localItemObject;
		}


}
