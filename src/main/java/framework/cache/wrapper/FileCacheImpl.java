/*
 * Puts a SnappyDB key-value store, opened from an Android Context, behind FileCacheInterface, and
 * keeps one shared instance. Each method hands its arguments straight to the DB handle and
 * rethrows any SnappydbException as FileCacheException, so callers handle one exception type.
 * getInstance opens the shared store lazily on first use, and close shuts a store down. The
 * constructor is public, so separately built instances each open their own handle next to the
 * shared one.
 */
package framework.cache.wrapper;

import android.content.Context;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import framework.cache.FileCacheInterface;

import java.io.Serializable;

public class FileCacheImpl implements FileCacheInterface {

    /**
     * volatile lets the unlocked first check in getInstance see a fully built object once another
     * thread has published it.
     */
    private static volatile FileCacheImpl singleton = null;

    /**
     * Assigned once in the constructor; close does not reset it, so calls on this object after
     * close go to the closed handle.
     */
    private DB mSnappydb = null;

    public FileCacheImpl(Context context) throws FileCacheException {
        try {
            mSnappydb = DBFactory.open(context);
        } catch (SnappydbException e) {
            // Only the message is carried over, so the original exception and its stack trace are
            // not attached as a cause.
            throw new FileCacheException(e.getMessage());
        }
    }

    /**
     * This uses double-checked locking, so only the first caller that gets the lock opens the
     * store, and later calls skip the lock. The context is used only on that first successful
     * open. Later arguments are ignored until close clears the shared instance.
     */
    public static FileCacheInterface getInstance(Context context) {
        if (singleton == null) {
            synchronized (FileCacheImpl.class) {
                if (singleton == null) {
                    try {
                        singleton = new FileCacheImpl(context);
                    } catch (FileCacheException e) {
                        // A failed open is only printed, so this call returns null and the next
                        // call tries to open again, since singleton is still null.
                        e.printStackTrace();
                    }
                }
            }
        }
        return singleton;
    }

    @Override
    public void put(String key, byte[] data) throws FileCacheException {
        try {
            mSnappydb.put(key, data);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public void put(String key, String value) throws FileCacheException {
        try {
            mSnappydb.put(key, value);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public void put(String key, Serializable value) throws FileCacheException {
        try {
            mSnappydb.put(key, value);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public void put(String key, Serializable[] value) throws FileCacheException {
        try {
            mSnappydb.put(key, value);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public void put(String key, Object object) throws FileCacheException {
        try {
            mSnappydb.put(key, object);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public void put(String key, Object[] object) throws FileCacheException {
        try {
            mSnappydb.put(key, object);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    /**
     * The typed puts pair with the typed getters of the same name below; read a value back with
     * the getter that matches how it was written.
     */
    @Override
    public void putInt(String key, int val) throws FileCacheException {
        try {
            mSnappydb.putInt(key, val);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public void putShort(String key, short val) throws FileCacheException {
        try {
            mSnappydb.putShort(key, val);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public void putBoolean(String key, boolean val) throws FileCacheException {
        try {
            mSnappydb.putBoolean(key, val);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public void putDouble(String key, double val) throws FileCacheException {
        try {
            mSnappydb.putDouble(key, val);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public void putFloat(String key, float val) throws FileCacheException {
        try {
            mSnappydb.putFloat(key, val);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public void putLong(String key, long val) throws FileCacheException {
        try {
            mSnappydb.putLong(key, val);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public void del(String key) throws FileCacheException {
        try {
            mSnappydb.del(key);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public String get(String key) throws FileCacheException {
        try {
            return mSnappydb.get(key);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public byte[] getBytes(String key) throws FileCacheException {
        try {
            return mSnappydb.getBytes(key);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public <T extends Serializable> T get(String key, Class<T> className) throws FileCacheException {
        try {
            return mSnappydb.get(key, className);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public <T> T getObject(String key, Class<T> className) throws FileCacheException {
        try {
            return mSnappydb.getObject(key, className);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public <T extends Serializable> T[] getArray(String key, Class<T> className) throws FileCacheException {
        try {
            return mSnappydb.getArray(key, className);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public <T> T[] getObjectArray(String key, Class<T> className) throws FileCacheException {
        try {
            return mSnappydb.getObjectArray(key, className);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public short getShort(String key) throws FileCacheException {
        try {
            return mSnappydb.getShort(key);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public int getInt(String key) throws FileCacheException {
        try {
            return mSnappydb.getInt(key);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public boolean getBoolean(String key) throws FileCacheException {
        try {
            return mSnappydb.getBoolean(key);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public double getDouble(String key) throws FileCacheException {
        try {
            return mSnappydb.getDouble(key);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public long getLong(String key) throws FileCacheException {
        try {
            return mSnappydb.getLong(key);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public float getFloat(String key) throws FileCacheException {
        try {
            return mSnappydb.getFloat(key);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public boolean exists(String key) throws FileCacheException {
        try {
            return mSnappydb.exists(key);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public String[] findKeys(String prefix) throws FileCacheException {
        try {
            return mSnappydb.findKeys(prefix);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public String[] findKeys(String prefix, int offset) throws FileCacheException {
        try {
            return mSnappydb.findKeys(prefix, offset);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public String[] findKeys(String prefix, int offset, int limit) throws FileCacheException {
        try {
            return mSnappydb.findKeys(prefix, offset, limit);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public int countKeys(String prefix) throws FileCacheException {
        try {
            return mSnappydb.countKeys(prefix);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public String[] findKeysBetween(String startPrefix, String endPrefix) throws FileCacheException {
        try {
            return mSnappydb.findKeysBetween(startPrefix, endPrefix);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public String[] findKeysBetween(String startPrefix, String endPrefix, int offset) throws FileCacheException {
        try {
            return mSnappydb.findKeysBetween(startPrefix, endPrefix, offset);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public String[] findKeysBetween(String startPrefix, String endPrefix, int offset, int limit) throws FileCacheException {
        try {
            return mSnappydb.findKeysBetween(startPrefix, endPrefix, offset, limit);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    @Override
    public int countKeysBetween(String startPrefix, String endPrefix) throws FileCacheException {
        try {
            return mSnappydb.countKeysBetween(startPrefix, endPrefix);
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }

    /**
     * Closing the shared instance resets singleton, so the next getInstance opens the store again.
     */
    @Override
    public void close() throws FileCacheException {
        try {
            mSnappydb.close();
            // Only the shared instance clears singleton, so closing a separately built instance
            // leaves the shared one open. If close throws first, this line is skipped and
            // singleton keeps pointing at this instance.
            if (singleton == this) {
                singleton = null;
            }
        } catch (SnappydbException e) {
            throw new FileCacheException(e.getMessage());
        }
    }
}
