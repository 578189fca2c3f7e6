package com.galvofen.wsf.engine.context;

/**
 * Thrown when a context cannot be used to compute policy.
 */
public class InvalidContextException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient Context _context;

    public InvalidContextException(Context context, String message) {
        super(message);
        _context = context;
    }

    public Context getContext() {
        return _context;
    }
}
