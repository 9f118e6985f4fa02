package com.braneza.marathon.protocol;

/**
 * Event sort orders by value(). RECENT is ordinal 0 with value 1, and UPDATE is ordinal 1 with
 * value 0.
 */
public enum ENUM_EVENT_SORT_TYPE {
    /* 最新 */
    RECENT(1),
    UPDATE(0),
    /*最多拥护*/
    HOT(2),



    ;

    private int value = 0;

    private ENUM_EVENT_SORT_TYPE(int value) {    //    必须是private的，否则编译错误
        this.value = value;
    }

    public int value() {
        return this.value;
    }


}
