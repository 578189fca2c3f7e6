/*
 * Keeps the declared dimensions in four independent collections, filled by the add methods and
 * read by the query methods. A mixed dimension is put in both the explicit and the mixed sets, so
 * isMixedDimension implies includesDimension; blind mappings and complex concept dimensions are
 * not counted by includesDimension.
 */
package com.galvofen.wsf.engine.policy.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The dimensions declared for policies: explicit ones (mixed ones may also name a class), context
 * keys blindly mapped to a dimension, and complex concept dimensions.
 */
public class SystemOfDimensions {

    private final Set<String> _explicitDimensions = new HashSet<String>();
    private final Set<String> _mixedDimensions = new HashSet<String>();
    /**
     * Maps one context key to one dimension; a second mapping for the same key replaces the first.
     */
    private final Map<String, String> _blindMappings = new HashMap<String, String>();
    private final Set<String> _complexConceptDimensions = new HashSet<String>();

    public void addExplicitDimension(String dimension, boolean mixed) {
        _explicitDimensions.add(dimension);
        if (mixed) {
            _mixedDimensions.add(dimension);
        }
    }

    public void addBlindMapping(String contextKey, String dimension) {
        _blindMappings.put(contextKey, dimension);
    }

    public void addComplexConceptDimension(String dimension) {
        _complexConceptDimensions.add(dimension);
    }

    public boolean includesDimension(String dimension) {
        // Only explicit dimensions count, so a complex concept or blind-mapped dimension gives
        // false unless it was also added as explicit.
        return _explicitDimensions.contains(dimension);
    }

    public boolean isMixedDimension(String dimension) {
        return _mixedDimensions.contains(dimension);
    }

    public String getBlindDimensionMapping(String contextKey) {
        // Gives null for a key with no mapping.
        return _blindMappings.get(contextKey);
    }

    public boolean isComplexConceptDimension(String dimension) {
        return _complexConceptDimensions.contains(dimension);
    }
}
