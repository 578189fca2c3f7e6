package com.galvofen.wsf.engine.policy.impl;

import com.galvofen.wsf.engine.context.Context;
import com.galvofen.wsf.engine.context.InvalidContextException;

/**
 * Computes the request-dependent portion of policy for a context.
 */
public class PolicyManagerImpl {

    private final PolicyManagerHost _host;
    private final SystemOfDimensions _dimensions;

    public PolicyManagerImpl(PolicyManagerHost host, SystemOfDimensions dimensions) {
        _host = host;
        _dimensions = dimensions;
    }

    /**
     * @throws InvalidContextException when no key of the context gives a coordinate.
     */
    public DynamicPortion getDynamicPortion(Context context) throws InvalidContextException {
        return new DynamicPortionBuilder(_host, _dimensions, context).build();
    }
}
