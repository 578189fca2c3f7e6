/*
 * Stores a context's properties in insertion order and derives each getter from
 * getObjectAsTypedValue. A stored TypedValue is returned as is, and any other value, null
 * included, is wrapped with a null type. The string, boolean and long getters read that wrapped
 * plain value.
 */
package com.galvofen.wsf.engine.context.impl;

import com.galvofen.wsf.engine.context.Context;
import com.ibm.websphere.fabric.types.TypedValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A context whose properties are kept in the order they were set.
 */
public class ContextImpl implements Context {

    private final String _contextIdentifier;
    /**
     * Setting a name again replaces its value but keeps the name's original position.
     */
    private final Map<String, Object> _properties = new LinkedHashMap<String, Object>();

    public ContextImpl(String contextIdentifier) {
        _contextIdentifier = contextIdentifier;
    }

    public void setProperty(String name, Object value) {
        _properties.put(name, value);
    }

    /**
     * Returns the live map. ContextKey copies it before removing the instant.
     */
    Map<String, Object> getProperties() {
        return _properties;
    }

    public String getContextIdentifier() {
        return _contextIdentifier;
    }

    public String getStringProperty(String name) {
        Object value = plainValue(name);
        return value == null ? null : value.toString();
    }

    public boolean getBooleanProperty(String name) {
        // A missing property becomes the string "null" and so reads as false. Only "true", in any
        // case, reads as true.
        return Boolean.parseBoolean(String.valueOf(plainValue(name)));
    }

    public Long getLongProperty(String name) {
        Object value = plainValue(name);
        // A value that is not numeric, such as "abc", throws NumberFormatException. A TypedValue
        // holding "12" gives 12.
        return value == null ? null : Long.valueOf(value.toString());
    }

    public Set getPropertyNameSet() {
        return _properties.keySet();
    }

    public TypedValue getObjectAsTypedValue(String name) {
        Object value = _properties.get(name);
        return value instanceof TypedValue ? (TypedValue) value : new TypedValue(value, null);
    }

    private Object plainValue(String name) {
        return getObjectAsTypedValue(name).getValue();
    }

    public String toString() {
        return _contextIdentifier + _properties;
    }
}
