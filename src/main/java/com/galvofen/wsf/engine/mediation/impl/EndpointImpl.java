package com.galvofen.wsf.engine.mediation.impl;

import com.ibm.ws.fabric.engine.core.g11n.CoreGlobalization;
import com.ibm.ws.fabric.support.g11n.MLMessage;
import com.ibm.ws.fabric.support.g11n.Translations;
import com.galvofen.wsf.engine.mediation.Endpoint;
import com.galvofen.wsf.engine.mediation.EndpointComputation;
import com.galvofen.wsf.engine.policy.Policy;
import com.galvofen.wsf.model.service.IEndpoint;

import java.util.Calendar;
import java.util.Collection;

/**
 * The engine's view of a model endpoint: when it was last invoked and the policy propagated to it.
 */
public class EndpointImpl implements Endpoint {

    private static final Translations TLNS = CoreGlobalization.getTranslations();

    private final IEndpoint _endpoint;
    private long _lastInvocationTime;
    private EndpointComputation _computation;
    private Policy _propagatedPolicy;

    EndpointImpl(IEndpoint endpoint) {
        _endpoint = endpoint;
    }

    /**
     * Returns a new endpoint for the same model endpoint, holding what one invocation sets.
     */
    EndpointImpl forInvocation() {
        return new EndpointImpl(_endpoint);
    }

    public String getId() {
        return _endpoint.getId();
    }

    public long getLastInvocationTime() {
        return _lastInvocationTime;
    }

    public void setLastInvocationTime(long time) {
        _lastInvocationTime = time;
    }

    public EndpointComputation getComputation() {
        return _computation;
    }

    public void setComputation(EndpointComputation computation) {
        _computation = computation;
    }

    public Policy getPropagatedPolicy() {
        return _propagatedPolicy;
    }

    public void setPropagatedPolicy(Policy policy) {
        _propagatedPolicy = policy;
    }

    public Collection getPolicyPropagationScope() {
        return _endpoint.getPolicyPropagationScope();
    }

    /**
     * Returns why the endpoint is unavailable at the moment: not active, or the moment's hour of
     * day is outside its opening hour (inclusive) to closing hour (exclusive). Null when available.
     */
    public String whyUnavailableAtMoment(long moment) {
        if (!_endpoint.isActive()) {
            MLMessage msg = TLNS.getMLMessage("core.mediation.endpoint-inactive");
            msg.addArgument(getId());
            return msg.toString();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(moment);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < _endpoint.getOpeningHour() || hour >= _endpoint.getClosingHour()) {
            MLMessage msg = TLNS.getMLMessage("core.mediation.endpoint-closed");
            msg.addArgument(getId());
            msg.addArgument(new Integer(hour));
            msg.addArgument(new Integer(_endpoint.getOpeningHour()));
            msg.addArgument(new Integer(_endpoint.getClosingHour()));
            return msg.toString();
        }
        return null;
    }

    public String toString() {
        return getId();
    }
}
