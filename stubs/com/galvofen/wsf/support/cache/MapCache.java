// Stand-in for the outside cache library: a synchronized map that stores null values too.
package com.galvofen.wsf.support.cache;

import java.util.HashMap;
import java.util.Map;

public class MapCache implements ICache {
    private final Map<Object, Object> _entries = new HashMap<Object, Object>();

    public synchronized Object get(Object key) throws CacheException {
        return _entries.get(key);
    }

    public synchronized void put(Object key, Object value) {
        _entries.put(key, value);
    }
}
