package com.galvofen.wsf.engine.context.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache key for a context: contexts whose properties are equal share one key. The policy instant
 * is left out, since a selection checks the time on each call.
 */
public final class ContextKey {

    private static final String POLICY_INSTANT = "http://www.zalrodex.com/policy/instant";

    private final Map<String, Object> _properties;

    public ContextKey(ContextImpl context) {
        _properties = new LinkedHashMap<String, Object>(context.getProperties());
        _properties.remove(POLICY_INSTANT);
    }

    public boolean equals(Object o) {
        return o instanceof ContextKey && _properties.equals(((ContextKey) o)._properties);
    }

    public int hashCode() {
        return _properties.hashCode();
    }

    public String toString() {
        return "ContextKey" + _properties;
    }
}
