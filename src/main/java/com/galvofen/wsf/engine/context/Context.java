package com.galvofen.wsf.engine.context;

import com.ibm.websphere.fabric.types.TypedValue;

import java.util.Set;

/**
 * The properties describing one invocation, by which policies and endpoints are chosen.
 */
public interface Context {

    String getContextIdentifier();

    String getStringProperty(String name);

    /** Returns false when the property is missing. */
    boolean getBooleanProperty(String name);

    /** Returns null when the property is missing. */
    Long getLongProperty(String name);

    Set getPropertyNameSet();

    /** Returns the property as a typed value; an untyped value has a null XSD type. */
    TypedValue getObjectAsTypedValue(String name);
}
