package com.galvofen.wsf.engine.mediation.impl;

import com.galvofen.wsf.model.service.IEndpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one EndpointImpl per endpoint id, so that every selection shares its last-invocation time.
 */
public class EndpointImplRegistry {

    private final Map<String, EndpointImpl> _endpoints = new HashMap<String, EndpointImpl>();

    public synchronized EndpointImpl register(IEndpoint endpoint) {
        EndpointImpl impl = _endpoints.get(endpoint.getId());
        if (impl == null) {
            impl = new EndpointImpl(endpoint);
            _endpoints.put(endpoint.getId(), impl);
        }
        return impl;
    }
}
