package com.braneza.marathon.protocol;

/**
 * Event list filters by integer value(). No method maps an int back, and RECOMMEND has ordinal 0
 * but value 2.
 */
public enum ENUM_EVENT_FILTER_TYPE {
    /* 我的 推荐 */
    RECOMMEND(2),

    /*我的 收藏*/
    FAVOURITE(1),

    /* 默认 */
    DEFAULT(0),


    ;

    private int value = 0;

    private ENUM_EVENT_FILTER_TYPE(int value) {    //    必须是private的，否则编译错误
        this.value = value;
    }

    public int value() {
        return this.value;
    }


}
