package com.galvofen.wsf.engine.mediation.impl;

import com.galvofen.wsf.engine.context.Context;
import com.galvofen.wsf.engine.mediation.Endpoint;
import com.galvofen.wsf.engine.mediation.SelectionStrategy;

/**
 * Finds an endpoint available when it is active and within its hours of operation at the
 * context's policy instant, or at the time this strategy was made.
 */
final class HooAndStatusStrategy implements SelectionStrategy {

    private final long _timeOfInvocation;

    HooAndStatusStrategy(Context context) {
        Long instant = context.getLongProperty("http://www.zalrodex.com/policy/instant");
        _timeOfInvocation = instant == null ? System.currentTimeMillis() : instant.longValue();
    }

    public long getTimeOfInvocation() {
        return _timeOfInvocation;
    }

    public String whyUnavailable(Endpoint endpoint) {
        return ((EndpointImpl) endpoint).whyUnavailableAtMoment(_timeOfInvocation);
    }
}
