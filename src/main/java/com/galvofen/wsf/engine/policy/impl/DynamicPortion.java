/*
 * Collects, for one context at one instant, a coordinate per dimension and the set of dimensions
 * marked propagable, and renders both as a multi-line debug string. Both collections keep
 * insertion order, so the map and the debug text list dimensions in the order they were first set.
 */
package com.galvofen.wsf.engine.policy.impl;

import com.galvofen.wsf.engine.context.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The part of a policy computation that depends on the request: a coordinate per dimension.
 */
public class DynamicPortion {

    private final long _instant;
    private final Context _context;
    private final Map<String, Coordinate> _coordinates = new LinkedHashMap<String, Coordinate>();
    private final Set<String> _propagableDimensions = new LinkedHashSet<String>();

    public DynamicPortion(long instant, Context context) {
        _instant = instant;
        _context = context;
    }

    /**
     * Returns the coordinates by dimension, in the order they were set.
     */
    public Map getCoordinates() {
        // Returns the map itself, not a copy, so a caller that changes it changes this portion.
        return _coordinates;
    }

    public void setCoordinate(String dimension, Coordinate coordinate) {
        // Setting a dimension again replaces its coordinate but keeps its first position in the
        // order.
        _coordinates.put(dimension, coordinate);
    }

    public void markPropagableDimension(String dimension) {
        // Marking a dimension twice has no further effect.
        _propagableDimensions.add(dimension);
    }

    public String toDebugString() {
        // Reads the context's identifier, so the context must be non-null here; for example, the
        // text starts "DynamicPortion of ctx at 5000".
        StringBuilder sb = new StringBuilder("DynamicPortion of " + _context.getContextIdentifier()
                + " at " + _instant);
        for (Iterator<Map.Entry<String, Coordinate>> i = _coordinates.entrySet().iterator(); i.hasNext();) {
            Map.Entry<String, Coordinate> entry = i.next();
            sb.append("\n  ").append(entry.getKey()).append(" -> ").append(entry.getValue());
        }
        return sb.append("\n  propagable: ").append(_propagableDimensions).toString();
    }
}
