package com.galvofen.wsf.engine.mediation;

import com.galvofen.wsf.engine.context.Context;
import com.galvofen.wsf.engine.policy.Policy;

/**
 * The endpoints that satisfy a context's policy, from which one is selected per request.
 */
public abstract class EndpointSelection {

    /**
     * Returns the policy to be enforced for this selection.
     */
    public abstract Policy getFullPolicy();

    /**
     * Returns the debug information of the computation, or null when none is attached.
     */
    public abstract EndpointComputation getComputation();

    /**
     * Returns one endpoint available for the given context.
     *
     * @throws EndpointNotFoundException when no endpoint is available.
     */
    public abstract Endpoint getOneEndpoint(Context context) throws EndpointNotFoundException;

    /**
     * Returns one endpoint that the given strategy finds available.
     *
     * @throws EndpointNotFoundException when no endpoint is available.
     */
    public abstract Endpoint getOneEndpoint(Context context, SelectionStrategy strategy)
            throws EndpointNotFoundException;
}
