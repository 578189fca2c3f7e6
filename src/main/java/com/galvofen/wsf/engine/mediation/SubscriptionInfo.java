package com.galvofen.wsf.engine.mediation;

import com.galvofen.wsf.engine.context.Context;

import java.io.Serializable;

/**
 * The subscription of a context, captured at the time it is taken.
 */
public class SubscriptionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _subscription;

    public SubscriptionInfo(Context context) {
        _subscription = context.getStringProperty("http://www.zalrodex.com/context/subscription");
    }

    public String getSubscription() {
        return _subscription;
    }
}
