/*
 * Collects the server paths the models put in their requests, one constant per endpoint, so that
 * each path is written once and shared. Each value is a path that begins with a slash and has no
 * host part.
 */
package com.braneza.marathon.user.protocol;

public class ApiInterface {
	public static final String  USER_SIGNIN = "/user/signin";
	public static final String USER_SIGNUP = "/user/signup";
	public static final String USER_UPDATE_PASSWORD = "/user/update_password";
	public static final String	USER_RESET_PASSWORD = "/user/reset_password";	// 重置密码
	public static final String	USER_FORGET_PASSWORD = "/user/forget_password";  // 找回密码
	public static final String	USER_PROFILE = "/user/profile"; // 用户信息
	public static final String	USER_UPDATE_PROFILE = "/user/update_profile"; // 编辑用户信息
	public static final String	USER_UPDATE_AVATAR = "/user/update_avatar"; // 更新用户头像	
	public static final String	USER_CODE = "/user/code"; // 获取验证码
	public static final String	USER_VALID_CODE = "/user/valid-code"; // 验证验证码
	public static final String	USER_VALID_MOBILE = "/user/valid-mobile"; // 检查手机号是否可用
	public static final String USER_AUTH = "/user/auth"; // 第三方登陆
	/**
	 * Used by PushModel.pushSwitch, while PUSH_UPDATE is used by pushUpdate.
	 */
	public static final String PUSH_SWITCH = "/push/switch"; // 推送开关
	public static final String PUSH_UPDATE = "/push/update"; // 推送信息更新
	public static final String MESSAGE_COUNT = "/message/count"; // 获取消息数
	/**
	 * Used by CheckUpdateModel.checkUpdate.
	 */
	public static final String VERSION_UPDATE = "/version/check_update"; // 检查更新
	/**
	 * Matches the literal path that BannerModel requests.
	 */
	public static final String BANNER_LIST = "/banner"; // 横幅列表
}
