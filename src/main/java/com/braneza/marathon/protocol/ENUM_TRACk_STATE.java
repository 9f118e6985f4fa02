package com.braneza.marathon.protocol;

/**
 * Tracking states via value(). No constant has value 0, and DONE is ordinal 0 but value 2.
 */
public enum ENUM_TRACk_STATE {
    /* 完成 */
    DONE(2),

    /* 跟踪中 */
    TRACKING(1),


    ;

    private int value = 0;

    private ENUM_TRACk_STATE(int value) {    //    必须是private的，否则编译错误
        this.value = value;
    }

    public int value() {
        return this.value;
    }


}
