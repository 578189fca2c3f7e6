/*
 * Holds the score of the selected endpoint. It stays null until setSelectedScore is called.
 */
package com.galvofen.wsf.engine.mediation;

/**
 * Debug information about an endpoint computation.
 */
public class EndpointComputation {

    private EndpointScore _selectedScore;

    public void setSelectedScore(EndpointScore score) {
        _selectedScore = score;
    }

    public EndpointScore getSelectedScore() {
        return _selectedScore;
    }
}
