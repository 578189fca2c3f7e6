package com.galvofen.wsf.engine.policy.impl;

import com.ibm.ws.fabric.engine.core.g11n.CoreGlobalization;
import com.ibm.ws.fabric.support.g11n.MLMessage;
import com.galvofen.wsf.model.IThing;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A position along one dimension: an id and the values added under each key.
 */
public class Coordinate {

    private final String _id;
    private final Map<String, List<Object>> _values = new LinkedHashMap<String, List<Object>>();

    public Coordinate(String id) {
        _id = id;
    }

    public Coordinate(IThing thing) {
        this(thing.getId());
    }

    /**
     * Returns a coordinate of the dimension holding the id as a URI value.
     *
     * @throws IllegalArgumentException when the id is not an absolute URI.
     */
    public static Coordinate forMetaModeled(String dimension, String id) {
        URI uri = id == null ? null : URI.create(id);
        if (uri == null || !uri.isAbsolute()) {
            MLMessage msg = CoreGlobalization.getTranslations().getMLMessage("core.policy.coordinate-id-not-uri");
            msg.addArgument(id);
            throw new IllegalArgumentException(msg.toString());
        }
        Coordinate coordinate = new Coordinate(dimension);
        coordinate.addValue("ID", uri);
        return coordinate;
    }

    public void addValue(String key, Object value) {
        List<Object> values = _values.get(key);
        if (values == null) {
            values = new ArrayList<Object>();
            _values.put(key, values);
        }
        values.add(value);
    }

    /**
     * Returns every value added under the key, or null.
     */
    public List getValues(String key) {
        return _values.get(key);
    }

    public String toString() {
        return _id + " " + _values;
    }
}
