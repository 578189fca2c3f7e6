package com.galvofen.wsf.engine.mediation;

/**
 * An endpoint that a request may be sent to.
 */
public interface Endpoint {

    String getId();
}
