// Stand-in for the outside repository model: a service endpoint.
package com.galvofen.wsf.model.service;

import java.util.Collection;

public interface IEndpoint extends IResource {
    /** The scope names of the endpoint's policy-propagation assertion, null when it has none. */
    Collection getPolicyPropagationScope();

    boolean isActive();

    /** The daily hours of operation, 0 to 24. */
    int getOpeningHour();

    int getClosingHour();
}
