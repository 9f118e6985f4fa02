package com.braneza.marathon.protocol;

/**
 * Record kinds via value(). Here ordinal and value coincide, TRAIN 0 and MATCH 1, but only because
 * of declaration order.
 */
public enum ENUM_RECORD_TYPE {
    /* 训练 */
    TRAIN(0),


    /*跑赛*/
    MATCH(1),



    ;

    private int value = 0;

    private ENUM_RECORD_TYPE(int value) {    //    必须是private的，否则编译错误
        this.value = value;
    }

    public int value() {
        return this.value;
    }


}
