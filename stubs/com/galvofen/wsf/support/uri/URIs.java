// Stand-in for the outside support library: makes a CUri from absolute URI text.
package com.galvofen.wsf.support.uri;

import com.galvofen.wsf.support.types.CouldNotConvertException;

import java.net.URI;

public final class URIs {
    private URIs() {
    }

    public static CUri createCUri(String text) {
        if (text == null) {
            return null;
        }
        URI uri;
        try {
            uri = URI.create(text);
        } catch (IllegalArgumentException e) {
            uri = null;
        }
        if (uri == null || !uri.isAbsolute()) {
            throw new CouldNotConvertException("Not an absolute URI: " + text);
        }
        return new CUri(uri);
    }
}
