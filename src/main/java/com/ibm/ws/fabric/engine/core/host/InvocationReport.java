package com.ibm.ws.fabric.engine.core.host;

import com.galvofen.wsf.engine.context.Context;
import com.galvofen.wsf.engine.mediation.Endpoint;
import com.galvofen.wsf.engine.mediation.SubscriptionInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Captures the details of an invocation so that it may be reported to
 * management.
 */
public abstract class InvocationReport {

    // inv id
    private Object _sessionId;

    // The context for which the request was sent
    private Context _context;

    // The ID for the Context at the time.
    private String _contextIdentifier;

    // The SBR info for the context at the time
    private SubscriptionInfo _subscriptionInfo;

    // The endpoint that the request was sent to
    private Endpoint _endpoint;

    // The ID for the endpoint at the time.
    private String _endpointId;

    // error stack, if any
    private Throwable _error;

    // error message
    private String _errorMsg;

    // Date that the request was sent
    private long _invocationStart;

    // Time taken for response to be received.
    private long _responseTime;

    /**
     * Sets the unique ID for this execution.
     *
     * @param id
     */
    protected void setSessionId(Object id) {
        _sessionId = id;
    }

    /**
     * Returns the unique ID for this execution.
     */
    public Object getSessionId() {
        return _sessionId;
    }

    /**
     * Sets the time when the request was sent.
     * @param when
     */
    public void setInvocationTime(long when) {
        _invocationStart = when;
    }

    /**
     * Returns the time when the request was sent or 0 if never set.
     */
    public long getInvocationTime() {
        // Both times are plain longs and default to 0 until set.
        return _invocationStart;
    }

    /**
     * Sets the time taken for a response to be received
     * @param when
     */
    public void setResponseTime( long when ) {
        _responseTime = when;
    }

    /**
     * Returns the time taken for a response to be received
     */
    public long getResponseTime() {
        return _responseTime;
    }

    /**
     * Sets the error stack
     * @param err
     */
    public void setErrorStack(Throwable err) {
        _error = err;
        // Passing null clears the throwable but leaves any earlier message, so isError may stay
        // true.
        if (null != err) {
            // The throwable's own message may be null, and that null then replaces any message set
            // before.
            setErrorMessage(err.getMessage());
        }
    }

    /**
     * Returns the error stack
     */
    public Throwable getErrorStack() {
        return _error;
    }

    /**
     * Sets the error message
     */
    public void setErrorMessage(String error) {
        _errorMsg = error;
    }

    /**
     * Returns the error message.
     */
    public String getErrorMessage() {
        return _errorMsg;
    }

    /**
     * Return the most specific error message
     */
    public String getInnermostErrorMessage() {
        // With no throwable this falls back to the message set directly.
        return null == _error ? _errorMsg : findErrorMessage(_error);
    }

    /**
     * Walks the cause chain and returns the first non-empty message, starting with the outer
     * throwable. If no throwable in the chain has a message, it returns toString() of the last
     * cause.
     */
    private static String findErrorMessage(Throwable err) {
        String msg = err.getMessage();
        if (!StringUtils.isEmpty(msg)) {
            return msg;
        } else {
            Throwable cause = err.getCause();
            if (cause != null) {
                return findErrorMessage(cause);
            } else {
                return err.toString();
            }
        }
    }

    /**
     * Indicates whether an error occurred.
     */
    public boolean isError() {
        // A stored throwable counts even when its own message is null.
        return null != _errorMsg || null != _error;
    }

    /**
     * Captures the ID of the target that was selected
     *
     * @param id teh ID of the target.
     */
    public void setEndpointId(String id) {
        _endpointId = id;
    }

    public String getEndpointId() {
        return this._endpointId;
    }

    public void setContextIdentifier(String ctxIdentifier){
    	_contextIdentifier = ctxIdentifier;
    }

    public String getContextIdentifier(){
    	return this._contextIdentifier;
    }

    public void setSubscriptionInfo(SubscriptionInfo sInfo){
    	_subscriptionInfo = sInfo;
    }
    public SubscriptionInfo getSubscriptionInfo(){
    	return this._subscriptionInfo;
    }

    public void setContext(Context context){
    	_context = context;
    	// A null context is stored, but it leaves the previous identifier as it was.
    	if(context != null){
    		setContextIdentifier(context.getContextIdentifier());
    	}
    }
    public Context getContext(){
    	return _context;
    }

    public void setEndpoint(Endpoint endpoint){
    	_endpoint = endpoint;
    	// A null endpoint is stored, but it leaves the previous endpoint id as it was.
    	if (endpoint != null){
    		setEndpointId(endpoint.getId());
    	}
    }
    public Endpoint getEndpoint() {
    	return _endpoint;
    }
}
