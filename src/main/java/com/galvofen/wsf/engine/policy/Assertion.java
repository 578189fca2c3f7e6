/*
 * The assertion's name is fixed at construction, and its annotations map string names to values.
 * Setting an annotation again replaces its value, an unset annotation reads as null, and toString
 * returns only the name.
 */
package com.galvofen.wsf.engine.policy;

import java.util.HashMap;
import java.util.Map;

/**
 * A named policy assertion with its annotations.
 */
public class Assertion {

    private final String _name;
    private final Map<String, String> _annotations = new HashMap<String, String>();

    public Assertion(String name) {
        _name = name;
    }

    public void setAnnotation(String name, String value) {
        _annotations.put(name, value);
    }

    public String getAnnotation(String name) {
        return _annotations.get(name);
    }

    public String toString() {
        return _name;
    }
}
