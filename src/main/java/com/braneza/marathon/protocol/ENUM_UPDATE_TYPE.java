package com.braneza.marathon.protocol;

/**
 * Update kinds via value(), from FORCE 3 down to NEWEST 1. No constant has value 0.
 */
public enum ENUM_UPDATE_TYPE {
    /* 强制更新 */
    FORCE(3),

    /* 可选更新 */
    OPTIONAL(2),

    /* 最新 */
    NEWEST(1),

    ;

    private int value = 0;

    private ENUM_UPDATE_TYPE(int value) {    //    必须是private的，否则编译错误
        this.value = value;
    }

    public int value() {
        return this.value;
    }


}
