// Stand-in for the outside model framework's metadata registry: classes and properties registered by the caller.
package com.galvofen.framework.model.metadata;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MetadataRegistry {
    private final Map<URI, ClassInfo> _classes = new HashMap<URI, ClassInfo>();
    private final Map<URI, PropertyInfo> _properties = new HashMap<URI, PropertyInfo>();

    public void registerClass(URI classUri, URI... directSuperClasses) {
        _classes.put(classUri, new ClassInfo(this, classUri, Arrays.asList(directSuperClasses)));
    }

    public void registerProperty(URI propertyUri, boolean datatype, List<URI> domain, URI... range) {
        _properties.put(propertyUri, new PropertyInfo(this, propertyUri, datatype, domain,
                new LinkedHashSet<URI>(Arrays.asList(range))));
    }

    public boolean hasClassInfo(URI classUri) {
        return _classes.containsKey(classUri);
    }

    /** An unregistered class gets an info with no super classes. */
    public ClassInfo getClassInfo(URI classUri) {
        ClassInfo info = _classes.get(classUri);
        return info != null ? info : new ClassInfo(this, classUri, Collections.<URI>emptyList());
    }

    /** An unregistered property gets an info with no domain and an empty range. */
    public PropertyInfo getPropertyInfo(URI propertyUri) {
        PropertyInfo info = _properties.get(propertyUri);
        return info != null ? info : new PropertyInfo(this, propertyUri, false,
                Collections.<URI>emptyList(), Collections.<URI>emptySet());
    }
}
