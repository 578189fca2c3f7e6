package com.galvofen.wsf.engine.mediation.impl;

/**
 * A selection result that may be kept in a result cache.
 */
public interface CachedResult {

    boolean isCacheable();

    /**
     * Whether the cached result may still be used at the given moment.
     */
    boolean isValidInCache(long momentInTime);
}
