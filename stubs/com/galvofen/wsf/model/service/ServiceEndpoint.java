// Stand-in for the outside repository's endpoint objects.
package com.galvofen.wsf.model.service;

import com.galvofen.wsf.model.Thing;

import java.net.URI;
import java.util.Collection;

public class ServiceEndpoint extends Thing implements IEndpoint {
    private static final URI ENDPOINT_TYPE = URI.create("http://www.zalrodex.com/ontology/service#Endpoint");

    private final IBaseCost _baseCost;
    private final Collection _propagationScope;
    private final boolean _active;
    private final int _openingHour;
    private final int _closingHour;

    public ServiceEndpoint(String id, IBaseCost baseCost, Collection propagationScope,
                           boolean active, int openingHour, int closingHour) {
        super(id, ENDPOINT_TYPE);
        _baseCost = baseCost;
        _propagationScope = propagationScope;
        _active = active;
        _openingHour = openingHour;
        _closingHour = closingHour;
    }

    public IBaseCost getBaseCost() {
        return _baseCost;
    }

    public Collection getPolicyPropagationScope() {
        return _propagationScope;
    }

    public boolean isActive() {
        return _active;
    }

    public int getOpeningHour() {
        return _openingHour;
    }

    public int getClosingHour() {
        return _closingHour;
    }
}
