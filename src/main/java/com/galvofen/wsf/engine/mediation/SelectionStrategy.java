package com.galvofen.wsf.engine.mediation;

/**
 * Decides which endpoints are available at the time of an invocation.
 */
public interface SelectionStrategy {

    long getTimeOfInvocation();

    /**
     * Returns why the endpoint is unavailable, or null when it is available.
     */
    String whyUnavailable(Endpoint endpoint);
}
