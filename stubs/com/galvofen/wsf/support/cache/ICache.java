// Stand-in for the outside cache library's cache type.
package com.galvofen.wsf.support.cache;

public interface ICache {
    Object get(Object key) throws CacheException;

    void put(Object key, Object value);
}
