package com.galvofen.wsf.engine.mediation.impl;

import com.galvofen.wsf.model.IThing;

/**
 * One target that matched a request, with its score and its cost.
 */
public class MatchResult {

    private final IThing _target;
    private final float _score;
    private final float _cost;

    public MatchResult(IThing target, float score, float cost) {
        _target = target;
        _score = score;
        _cost = cost;
    }

    public IThing getTarget() {
        return _target;
    }

    public float getScore() {
        return _score;
    }

    public float getCost() {
        return _cost;
    }
}
