// Stand-in for SnappyDB's com.snappydb.SnappydbException (native key-value store library that
// cannot run on a JVM).
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String detailMessage) {
        super(detailMessage);
    }
}
