// Stand-in for the outside types library: a value tagged with its XSD type.
package com.ibm.websphere.fabric.types;

import java.math.BigDecimal;
import java.time.LocalDate;

public final class TypedValue {
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema#";

    private final Object _value;
    private final String _xsdType;

    public TypedValue(Object value, String xsdType) {
        _value = value;
        _xsdType = xsdType;
    }

    public Object getValue() {
        return _value;
    }

    public String getXsdType() {
        return _xsdType;
    }

    /**
     * Converts the value, from its text or number, to the Java type of xsd boolean, int, float,
     * string or date.
     */
    public TypedValue coerceTo(String xsdType) {
        String text = String.valueOf(_value);
        try {
            if ((XSD_NS + "boolean").equals(xsdType) && text.matches("true|false|1|0")) {
                return new TypedValue(Boolean.valueOf(text.equals("true") || text.equals("1")), xsdType);
            } else if ((XSD_NS + "int").equals(xsdType)) {
                return new TypedValue(Integer.valueOf(new BigDecimal(text).intValueExact()), xsdType);
            } else if ((XSD_NS + "float").equals(xsdType)) {
                return new TypedValue(Float.valueOf(text), xsdType);
            } else if ((XSD_NS + "string").equals(xsdType)) {
                return new TypedValue(text, xsdType);
            } else if ((XSD_NS + "date").equals(xsdType)) {
                return new TypedValue(LocalDate.parse(text), xsdType);
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Cannot convert " + text + " to " + xsdType, e);
        }
        throw new IllegalArgumentException("Cannot convert " + text + " to " + xsdType);
    }

    public String toString() {
        return _value + "^^" + _xsdType;
    }
}
