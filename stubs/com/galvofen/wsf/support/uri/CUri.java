// Stand-in for the outside support library's checked URI.
package com.galvofen.wsf.support.uri;

import java.net.URI;

public final class CUri {
    private final URI _uri;

    CUri(URI uri) {
        _uri = uri;
    }

    public URI asUri() {
        return _uri;
    }

    public String toString() {
        return _uri.toString();
    }
}
