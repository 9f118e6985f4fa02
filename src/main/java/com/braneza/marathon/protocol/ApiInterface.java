/*
 * Collects the relative paths of the server's request endpoints as string constants, each starting
 * with a slash. Because they are static final String literals, Java inlines them into the classes
 * that read them, so a changed path only takes effect once those classes are recompiled.
 */
package com.braneza.marathon.protocol;

/**
 * The match check path is kept in MatchCheckApi.apiURI rather than here, so a full list of
 * endpoints needs both places.
 */
public class ApiInterface {
    public final static String BANNER_LIST = "/banner/list";

    public final static String CHECK_UPDATE = "/check-update";

    public final static String CITY_LIST = "/city/list";

    public final static String EVENT_DETAIL = "/event/detail";

    public final static String EVENT_FAVOURITE = "/event/favourite";

    public final static String EVENT_LIST = "/event/list";

    public final static String EVENT_UNFAVOURITE = "/event/unfavourite";

    public final static String EVENT_UPLOAD = "/event/upload";

    public final static String MESSAGE_LIST = "/message/list";

    public final static String MESSAGE_REMOVE = "/message/remove";

    public final static String PACKAGE_LIST = "/package/list";

    public final static String PUSH_SWITCH = "/push/switch";

    public final static String PUSH_UPDATE = "/push/update";

    public final static String SPLASH = "/splash";

    public final static String USER_FORGET_PASSWORD = "/user/forget-password";

    public final static String USER_PROFILE = "/user/profile";

    public final static String USER_SIGNIN = "/user/signin";

    public final static String USER_SIGNUP = "/user/signup";

    public final static String USER_UPDATE_AVATAR = "/user/update-avatar";

    public final static String USER_UPDATE_PASSWORD = "/user/update-password";

    public final static String USER_UPDATE_PROFILE = "/user/update-profile";

}
