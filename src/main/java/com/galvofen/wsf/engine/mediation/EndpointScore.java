/*
 * Holds an endpoint id with its score and cost, fixed at construction. They are exposed only
 * through toString, which gives, for example, "quote-a (score 1.0, cost 2.5)".
 */
package com.galvofen.wsf.engine.mediation;

/**
 * The score and cost with which an endpoint matched.
 */
public class EndpointScore {

    private final String _endpointId;
    private final float _score;
    private final float _cost;

    public EndpointScore(String endpointId, float score, float cost) {
        _endpointId = endpointId;
        _score = score;
        _cost = cost;
    }

    public String toString() {
        return _endpointId + " (score " + _score + ", cost " + _cost + ")";
    }
}
