package com.braneza.marathon.protocol;

import java.io.Serializable;

/**
 * lastid is the id of the newest cached message, "0" when none is cached.
 */
public class messagecountRequest implements Serializable {
    public String sid;
    public String uid;
    public int ver;
    public String lastid;
}
