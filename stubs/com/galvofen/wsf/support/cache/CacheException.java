// Stand-in for the outside cache library's failure.
package com.galvofen.wsf.support.cache;

public class CacheException extends Exception {
    private static final long serialVersionUID = 1L;

    public CacheException(String message) {
        super(message);
    }
}
