package com.galvofen.wsf.engine.mediation.roundrobin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Groups items into clusters of equal weight, best (lowest) first, and serves the items of the
 * first cluster that has an available one in turn.
 */
public class ClusteredRoundRobin<T extends IClusteredItem> {

    private final Comparator _weightComparator;
    private final List<Cluster> _clusters = new ArrayList<Cluster>();

    public ClusteredRoundRobin(Comparator weightComparator) {
        _weightComparator = weightComparator;
    }

    public synchronized void add(T item) {
        int i = 0;
        for (; i < _clusters.size(); i++) {
            Cluster cluster = _clusters.get(i);
            int order = _weightComparator.compare(item.getWeight(), cluster._turn.getFirst().getWeight());
            if (order == 0) {
                cluster._turn.add(item);
                return;
            }
            if (order < 0) {
                break;
            }
        }
        Cluster cluster = new Cluster();
        cluster._turn.add(item);
        _clusters.add(i, cluster);
    }

    /**
     * Returns the next available item of the best cluster that has one, or null.
     */
    public synchronized T get(IClusterStrategy strategy) {
        for (Cluster cluster : _clusters) {
            T item = cluster.next(strategy);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private final class Cluster {
        private final LinkedList<T> _turn = new LinkedList<T>();
        private long _lastSelectedTime;

        /**
         * Takes the first available item in turn that was not used since this cluster's last
         * selection (another selection sharing it may have taken it), else the first available.
         */
        T next(IClusterStrategy strategy) {
            T pick = null;
            for (T item : _turn) {
                if (strategy.itemAvailable(item)) {
                    if (strategy.itemUsedBefore(item, _lastSelectedTime)) {
                        pick = item;
                        break;
                    }
                    if (pick == null) {
                        pick = item;
                    }
                }
            }
            if (pick != null) {
                strategy.markItemUsed(pick);
                _lastSelectedTime = strategy.getTimeOfInvocation();
                _turn.remove(pick);
                _turn.add(pick);
            }
            return pick;
        }
    }
}
