/*
 * Carries the failed selection's context and computation along with the message. Both are
 * transient, so they are lost on serialization. The cause-only constructor leaves both null, so
 * callers of getContext and getComputation must allow for null.
 */
package com.galvofen.wsf.engine.mediation;

import com.galvofen.wsf.engine.context.Context;

/**
 * Thrown when no endpoint can be selected for a context.
 */
public class EndpointNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient Context _context;
    private final transient EndpointComputation _computation;

    public EndpointNotFoundException(Context context, String message, EndpointComputation computation) {
        super(message);
        _context = context;
        _computation = computation;
    }

    public EndpointNotFoundException(Throwable cause) {
        super(cause);
        _context = null;
        _computation = null;
    }

    public Context getContext() {
        return _context;
    }

    public EndpointComputation getComputation() {
        return _computation;
    }
}
