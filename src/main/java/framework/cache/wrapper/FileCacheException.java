/*
 * Single checked exception type for every failure of the cache wrapper.
 */
package framework.cache.wrapper;

import com.snappydb.SnappydbException;

public class FileCacheException extends SnappydbException {

    public FileCacheException(String detailMessage) {
        super(detailMessage);
    }
}
