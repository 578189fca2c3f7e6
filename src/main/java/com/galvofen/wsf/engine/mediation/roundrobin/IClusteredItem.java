package com.galvofen.wsf.engine.mediation.roundrobin;

/**
 * An item served round-robin within the cluster of items of the same weight.
 */
public interface IClusteredItem {

    /** The weight by which items are clustered and clusters ordered. */
    Object getWeight();

    /** Returns why the item is unavailable at the given time, or null. */
    String whyUnavailable(long now);

    /** Whether the item was last used at or before the given time. */
    boolean isUsedBefore(long time);

    void setLastUsed(long time);
}
