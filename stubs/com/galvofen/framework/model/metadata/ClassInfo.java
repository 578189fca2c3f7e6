// Stand-in for the outside model framework's class metadata.
package com.galvofen.framework.model.metadata;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ClassInfo {
    private final MetadataRegistry _registry;
    private final URI _uri;
    private final List<URI> _directSuperClasses;

    ClassInfo(MetadataRegistry registry, URI uri, List<URI> directSuperClasses) {
        _registry = registry;
        _uri = uri;
        _directSuperClasses = directSuperClasses;
    }

    /** Every ancestor, transitively, not this class itself. */
    public List getAllSuperClasses() {
        List<ClassInfo> all = new ArrayList<ClassInfo>();
        LinkedList<URI> pending = new LinkedList<URI>(_directSuperClasses);
        while (!pending.isEmpty()) {
            ClassInfo info = _registry.getClassInfo(pending.removeFirst());
            if (!all.contains(info) && !equals(info)) {
                all.add(info);
                pending.addAll(info._directSuperClasses);
            }
        }
        return all;
    }

    public boolean equals(Object o) {
        return o instanceof ClassInfo && _uri.equals(((ClassInfo) o)._uri);
    }

    public int hashCode() {
        return _uri.hashCode();
    }
}
