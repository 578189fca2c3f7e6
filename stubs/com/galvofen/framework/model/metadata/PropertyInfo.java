// Stand-in for the outside model framework's property metadata.
package com.galvofen.framework.model.metadata;

import com.galvofen.wsf.support.uri.CUri;
import com.galvofen.wsf.support.uri.URIs;

import java.net.URI;
import java.util.List;
import java.util.Set;

public class PropertyInfo {
    private final MetadataRegistry _registry;
    private final URI _uri;
    private final boolean _datatype;
    private final List<URI> _domain;
    private final Set<URI> _range;

    PropertyInfo(MetadataRegistry registry, URI uri, boolean datatype, List<URI> domain, Set<URI> range) {
        _registry = registry;
        _uri = uri;
        _datatype = datatype;
        _domain = domain;
        _range = range;
    }

    /** The range is an instance range when every type in it is a registered class. */
    public RangeInfo getRangeInfo() {
        boolean instanceRange = !_range.isEmpty();
        for (URI type : _range) {
            instanceRange &= _registry.hasClassInfo(type);
        }
        return new RangeInfo(_range, instanceRange);
    }

    public boolean isDatatypeProperty() {
        return _datatype;
    }

    public CUri getTypeCUri() {
        return URIs.createCUri(_uri.toString());
    }

    public List getDomain() {
        return _domain;
    }
}
