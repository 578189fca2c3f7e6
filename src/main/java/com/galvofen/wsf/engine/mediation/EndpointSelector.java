package com.galvofen.wsf.engine.mediation;

import com.galvofen.wsf.engine.context.Context;
import com.galvofen.wsf.engine.context.InvalidContextException;

import java.util.Collection;

/**
 * Selects endpoints for a context.
 */
public interface EndpointSelector {

    /**
     * Returns one endpoint for the context.
     */
    Endpoint selectEndpoint(Context context)
            throws EndpointNotFoundException, InvalidContextException;

    /**
     * Returns the selection of endpoints for the context.
     */
    EndpointSelection selectEndpoints(Context context)
            throws EndpointNotFoundException, InvalidContextException;

    /**
     * Returns the selection of endpoints for the context, notifying the given listeners.
     */
    EndpointSelection selectEndpoints(Context context, Collection listeners)
            throws EndpointNotFoundException, InvalidContextException;
}
