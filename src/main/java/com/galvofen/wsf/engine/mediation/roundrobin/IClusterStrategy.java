package com.galvofen.wsf.engine.mediation.roundrobin;

/**
 * Decides, for one selection, which clustered items are available and records their use.
 */
public interface IClusterStrategy {

    boolean itemAvailable(IClusteredItem item);

    /** Whether the item was last used at or before the given selection time. */
    boolean itemUsedBefore(IClusteredItem item, long lastSelectedTime);

    void markItemUsed(IClusteredItem item);

    long getTimeOfInvocation();
}
