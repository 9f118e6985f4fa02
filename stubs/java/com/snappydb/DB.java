// Stand-in for SnappyDB's com.snappydb.DB (a native key-value store library that cannot run on a
// JVM): the members FileCacheImpl calls. DBFactory opens the file-backed implementation.
package com.snappydb;

import java.io.Serializable;

/**
 * Holds SnappyDB's put, get, key-search and close calls. Unlike SnappyDB's own DB, it declares no
 * isOpen or destroy, so code written against it can close a store but cannot ask whether one is
 * open or delete it.
 */
public interface DB {

    void put(String key, byte[] data) throws SnappydbException;

    void put(String key, String value) throws SnappydbException;

    void put(String key, Serializable value) throws SnappydbException;

    void put(String key, Serializable[] value) throws SnappydbException;

    void put(String key, Object object) throws SnappydbException;

    void put(String key, Object[] object) throws SnappydbException;

    void putInt(String key, int val) throws SnappydbException;

    void putShort(String key, short val) throws SnappydbException;

    void putBoolean(String key, boolean val) throws SnappydbException;

    void putDouble(String key, double val) throws SnappydbException;

    void putFloat(String key, float val) throws SnappydbException;

    void putLong(String key, long val) throws SnappydbException;

    void del(String key) throws SnappydbException;

    String get(String key) throws SnappydbException;

    byte[] getBytes(String key) throws SnappydbException;

    <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException;

    <T> T getObject(String key, Class<T> className) throws SnappydbException;

    <T extends Serializable> T[] getArray(String key, Class<T> className) throws SnappydbException;

    <T> T[] getObjectArray(String key, Class<T> className) throws SnappydbException;

    short getShort(String key) throws SnappydbException;

    int getInt(String key) throws SnappydbException;

    boolean getBoolean(String key) throws SnappydbException;

    double getDouble(String key) throws SnappydbException;

    long getLong(String key) throws SnappydbException;

    float getFloat(String key) throws SnappydbException;

    boolean exists(String key) throws SnappydbException;

    String[] findKeys(String prefix) throws SnappydbException;

    String[] findKeys(String prefix, int offset) throws SnappydbException;

    String[] findKeys(String prefix, int offset, int limit) throws SnappydbException;

    int countKeys(String prefix) throws SnappydbException;

    String[] findKeysBetween(String startPrefix, String endPrefix) throws SnappydbException;

    String[] findKeysBetween(String startPrefix, String endPrefix, int offset) throws SnappydbException;

    String[] findKeysBetween(String startPrefix, String endPrefix, int offset, int limit) throws SnappydbException;

    int countKeysBetween(String startPrefix, String endPrefix) throws SnappydbException;

    void close() throws SnappydbException;
}
