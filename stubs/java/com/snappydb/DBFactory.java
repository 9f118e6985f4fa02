// Stand-in for SnappyDB's com.snappydb.DBFactory (native key-value store library that cannot run
// on a JVM). open(Context) returns a store kept under getFilesDir()/snappydb, one file per key
// holding the value written with Java serialization. Keys are listed in sorted order.
package com.snappydb;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBFactory {

    public static DB open(Context context) throws SnappydbException {
        File dir = new File(context.getFilesDir(), "snappydb");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("Cannot create " + dir);
        }
        return new FileDB(dir);
    }

    private static class FileDB implements DB {

        private final File dir;

        FileDB(File dir) {
            this.dir = dir;
        }

        private File file(String key) throws SnappydbException {
            try {
                // Each key becomes a URL-encoded file name, so a key whose encoded form passes the
                // file system's name-length limit fails here, a limit the library's LevelDB store
                // does not have.
                return new File(dir, URLEncoder.encode(key, "UTF-8"));
            } catch (Exception e) {
                throw new SnappydbException(e.getMessage());
            }
        }

        private synchronized void write(String key, Object value) throws SnappydbException {
            try {
                // Writes straight over the key's file with no temporary file or log, so a write
                // cut short leaves a file that later reads reject, unlike LevelDB, which logs
                // writes first.
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
                try {
                    out.writeObject(value);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                throw new SnappydbException("Failed to put " + key + ": " + e);
            }
        }

        private synchronized Object read(String key) throws SnappydbException {
            File file = file(key);
            if (!file.exists()) {
                throw new SnappydbException("Failed to get " + key + ": NotFound");
            }
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    return in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new SnappydbException("Failed to get " + key + ": " + e);
            }
        }

        @SuppressWarnings("unchecked")
        private <T> T[] readArray(String key, Class<T> className) throws SnappydbException {
            Object[] values = (Object[]) read(key);
            T[] array = (T[]) Array.newInstance(className, values.length);
            System.arraycopy(values, 0, array, 0, values.length);
            return array;
        }

        /** Sorted keys starting with start (end null), or between start and end inclusive. */
        private String[] keys(String start, String end, int offset, int limit) throws SnappydbException {
            List<String> keys = new ArrayList<String>();
            try {
                for (String name : dir.list()) {
                    String key = URLDecoder.decode(name, "UTF-8");
                    if (end == null ? key.startsWith(start) : key.compareTo(start) >= 0 && key.compareTo(end) <= 0) {
                        keys.add(key);
                    }
                }
            } catch (Exception e) {
                throw new SnappydbException(e.getMessage());
            }
            Collections.sort(keys);
            int from = Math.min(offset, keys.size());
            int to = limit >= keys.size() - from ? keys.size() : from + limit;
            return keys.subList(from, to).toArray(new String[0]);
        }

        public void put(String key, byte[] data) throws SnappydbException { write(key, data); }

        public void put(String key, String value) throws SnappydbException { write(key, value); }

        public void put(String key, Serializable value) throws SnappydbException { write(key, value); }

        public void put(String key, Serializable[] value) throws SnappydbException { write(key, value); }

        /**
         * Values go through Java serialization, so an object that is not Serializable fails here
         * with SnappydbException, while the library's Kryo serializer does not need Serializable.
         */
        public void put(String key, Object object) throws SnappydbException { write(key, object); }

        public void put(String key, Object[] object) throws SnappydbException { write(key, object); }

        public void putInt(String key, int val) throws SnappydbException { write(key, val); }

        public void putShort(String key, short val) throws SnappydbException { write(key, val); }

        public void putBoolean(String key, boolean val) throws SnappydbException { write(key, val); }

        public void putDouble(String key, double val) throws SnappydbException { write(key, val); }

        public void putFloat(String key, float val) throws SnappydbException { write(key, val); }

        public void putLong(String key, long val) throws SnappydbException { write(key, val); }

        public synchronized void del(String key) throws SnappydbException { file(key).delete(); }

        public String get(String key) throws SnappydbException { return (String) read(key); }

        public byte[] getBytes(String key) throws SnappydbException { return (byte[]) read(key); }

        public <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException { return className.cast(read(key)); }

        public <T> T getObject(String key, Class<T> className) throws SnappydbException { return className.cast(read(key)); }

        public <T extends Serializable> T[] getArray(String key, Class<T> className) throws SnappydbException { return readArray(key, className); }

        public <T> T[] getObjectArray(String key, Class<T> className) throws SnappydbException { return readArray(key, className); }

        public short getShort(String key) throws SnappydbException { return ((Number) read(key)).shortValue(); }

        public int getInt(String key) throws SnappydbException { return ((Number) read(key)).intValue(); }

        public boolean getBoolean(String key) throws SnappydbException { return (Boolean) read(key); }

        public double getDouble(String key) throws SnappydbException { return ((Number) read(key)).doubleValue(); }

        public long getLong(String key) throws SnappydbException { return ((Number) read(key)).longValue(); }

        public float getFloat(String key) throws SnappydbException { return ((Number) read(key)).floatValue(); }

        public boolean exists(String key) throws SnappydbException { return file(key).exists(); }

        public String[] findKeys(String prefix) throws SnappydbException { return keys(prefix, null, 0, Integer.MAX_VALUE); }

        public String[] findKeys(String prefix, int offset) throws SnappydbException { return keys(prefix, null, offset, Integer.MAX_VALUE); }

        public String[] findKeys(String prefix, int offset, int limit) throws SnappydbException { return keys(prefix, null, offset, limit); }

        public int countKeys(String prefix) throws SnappydbException { return findKeys(prefix).length; }

        public String[] findKeysBetween(String startPrefix, String endPrefix) throws SnappydbException { return keys(startPrefix, endPrefix, 0, Integer.MAX_VALUE); }

        public String[] findKeysBetween(String startPrefix, String endPrefix, int offset) throws SnappydbException { return keys(startPrefix, endPrefix, offset, Integer.MAX_VALUE); }

        public String[] findKeysBetween(String startPrefix, String endPrefix, int offset, int limit) throws SnappydbException { return keys(startPrefix, endPrefix, offset, limit); }

        public int countKeysBetween(String startPrefix, String endPrefix) throws SnappydbException { return findKeysBetween(startPrefix, endPrefix).length; }

        /**
         * Closing releases nothing here and the handle keeps working afterwards, unlike the
         * library, which closes its native database.
         */
        public void close() {
        }
    }
}
