// Stand-in for the outside repository's model objects.
package com.galvofen.wsf.model;

import java.net.URI;

public class Thing implements IThing {
    private final String _id;
    private final URI _declaredType;

    public Thing(String id, URI declaredType) {
        _id = id;
        _declaredType = declaredType;
    }

    public String getId() {
        return _id;
    }

    public URI getDeclaredType() {
        return _declaredType;
    }
}
