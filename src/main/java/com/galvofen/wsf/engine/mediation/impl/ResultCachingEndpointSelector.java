/*
 * Puts a per-context cache in front of a delegate endpoint selector. Each selection request either
 * bypasses the cache when the context has the debug property set, or is looked up by a key built
 * from the context. A miss asks the delegate and stores its result together with the context's
 * subscription info. A hit is returned unless the cached result says it is no longer valid. Both
 * the delegate and the cache come in through setters and must be set before the first selection,
 * since every path uses one or both without a null check.
 */
package com.galvofen.wsf.engine.mediation.impl;

import com.ibm.ws.fabric.engine.core.g11n.CoreGlobalization;
import com.ibm.ws.fabric.support.g11n.MLMessage;
import com.ibm.ws.fabric.support.g11n.Translations;
import com.galvofen.wsf.engine.context.Context;
import com.galvofen.wsf.engine.context.InvalidContextException;
import com.galvofen.wsf.engine.context.impl.ContextImpl;
import com.galvofen.wsf.engine.context.impl.ContextKey;
import com.galvofen.wsf.engine.mediation.Endpoint;
import com.galvofen.wsf.engine.mediation.EndpointNotFoundException;
import com.galvofen.wsf.engine.mediation.EndpointSelection;
import com.galvofen.wsf.engine.mediation.EndpointSelector;
import com.galvofen.wsf.engine.mediation.SubscriptionInfo;
import com.galvofen.wsf.support.cache.CacheException;
import com.galvofen.wsf.support.cache.ICache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.logging.Log;

/**
 * This decorator interface caches results of endpoint selection calls. Requests with the
 * debug property set to true are NOT results from cache, such that endpoint computation
 * and other debugging information may be extracted.
 *
 */
public class ResultCachingEndpointSelector implements EndpointSelector {

    private static final Translations TLNS = CoreGlobalization.getTranslations();
    private static final Log LOG = CoreGlobalization.getLog(ResultCachingEndpointSelector.class);

    /**
     * Consulted on every miss, expired hit and debug request.
     */
    private EndpointSelector _delegate;
    /**
     * Maps a ContextKey to a CachedValue, or to null after a failed or uncacheable selection.
     */
    private ICache _resultCache;

    /** {@inheritDoc} */
    public Endpoint selectEndpoint(Context context)
            throws EndpointNotFoundException, InvalidContextException {
        // Goes through the cached selection path, so a single endpoint is picked from a possibly
        // shared selection object.
        return selectEndpoints(context).getOneEndpoint(context);
    }

    /**
     * {@inheritDoc}
     */
    public EndpointSelection selectEndpoints(Context context)
            throws EndpointNotFoundException, InvalidContextException {
        // The empty listener list only matters on paths that reach the delegate; cached hits never
        // see listeners.
        return selectEndpoints(context, Collections.EMPTY_LIST);
    }

    /**
     * {@inheritDoc}
     */
    public EndpointSelection selectEndpoints(Context context,Collection listeners)
            throws EndpointNotFoundException, InvalidContextException {
        // Debug requests skip the cache entirely, so the delegate rebuilds the selection with its
        // computation details and nothing is stored.
        if (context.getBooleanProperty("http://www.zalrodex.com/context/debug")) {
            return handleDebugRequest(context, listeners);
        }
        return handleRegularRequest(context, listeners);
    }

    private EndpointSelection handleDebugRequest(Context context,Collection listeners) throws EndpointNotFoundException, InvalidContextException {
        if (LOG.isInfoEnabled()) {
            MLMessage msg = TLNS.getMLMessage("core.mediation.skip-result-cache");
            LOG.info(msg);
        }
        return _delegate.selectEndpoints(context,listeners);
    }

    private EndpointSelection handleRegularRequest(Context context,Collection listeners)
            throws InvalidContextException, EndpointNotFoundException {
        // The cast means only ContextImpl contexts can take the cached path; any other Context
        // type fails here with a ClassCastException.
        ContextKey key = new ContextKey((ContextImpl)context);
        if (LOG.isInfoEnabled()) {
            MLMessage msg = TLNS.getMLMessage("core.mediation.key-for-context");
            msg.addArgument(context);
            msg.addArgument(key);
            LOG.info(msg);
        }
        try {
            CachedValue cached = (CachedValue)_resultCache.get(key);
            // A stored null also lands here, so a key whose last selection failed or was
            // uncacheable is recomputed on each request.
            if (cached == null) {
                return handleCacheMiss(context, key, listeners);
            } else {
                return handleCacheHit(cached,context,listeners);
            }
        } catch (CacheException ex) {
            // The key is reset to null so the next request for it retries the delegate rather than
            // reading the broken entry.
            LOG.error(ex);
            _resultCache.put(key,null);
            throw new EndpointNotFoundException(ex);
        }
    }

    private EndpointSelection handleCacheMiss(Context context, ContextKey key, Collection listeners) throws EndpointNotFoundException, InvalidContextException {
        if (LOG.isInfoEnabled()) {
            MLMessage msg = TLNS.getMLMessage("core.mediation.result-cache-miss");
            LOG.info(msg);
        }
        return selectAndCacheResult(context,key,listeners);
    }

    private EndpointSelection handleCacheHit(CachedValue cached,Context context,Collection listeners) throws EndpointNotFoundException, InvalidContextException {
        EndpointSelection ep = cached.getSelection();
        // Only CachedResult selections can expire; any other stored selection is returned as is.
        if (ep instanceof CachedResult) {
            CachedResult result = (CachedResult)ep;
            // Validity is judged against the wall clock at lookup time, not the invocation time of
            // the request.
            if (!result.isValidInCache(System.currentTimeMillis())) {
                return handleCachedHasExpired(result,context,listeners);
            }
        }
        return ep;
    }

    private EndpointSelection handleCachedHasExpired(CachedResult result,Context context,Collection listeners) throws EndpointNotFoundException, InvalidContextException {
        if (LOG.isInfoEnabled()) {
            MLMessage msg = TLNS.getMLMessage("core.mediation.invalid-cached-result");
            msg.addArgument(result);
            LOG.info(msg);
        }
        // The fresh selection is returned directly and is not written back, so the expired entry
        // stays in the cache.
        return _delegate.selectEndpoints(context,listeners);
    }

    /**
     * Sets the endpoint selector to delegate to in the case where
     * the endpoint cache does not contain a matching entry.
     * 
     * @param delegate the delegate.
     */
    public void setDelegate(EndpointSelector delegate) {
        _delegate = delegate;
    }

    /**
     * Must be set before any non-debug request.
     */
    public void setResultCache(ICache resultCache){
        _resultCache = resultCache;
    }

    /**
     * Caches both the <code>EndpointSelection</code> returned by the delegate and the
     * subscription information for the context, provided the result is a cacheable
     * <code>CachedResult</code>. Otherwise, including when the delegate returned
     * <code>null</code> or failed, a <code>null</code> is placed into the cache.
     */
    private EndpointSelection selectAndCacheResult(Context context,ContextKey key,Collection listeners) throws EndpointNotFoundException, InvalidContextException {
        EndpointSelection ep = null;
        try{
            // If the delegate throws, ep stays null and the finally block stores null before the
            // exception propagates to the caller.
            ep = _delegate.selectEndpoints(context,listeners);
        }finally{
            // A null result fails this instanceof test as well, which keeps the CachedValue
            // constructor from ever receiving null on this path.
            if(ep instanceof CachedResult){
                CachedResult result = (CachedResult)ep;
                if(result.isCacheable()){
                    // The subscription info is captured from the context at the moment of caching
                    // and kept beside the selection.
                    SubscriptionInfo sbrInfo = new SubscriptionInfo(context);
                    _resultCache.put(key, new CachedValue(ep,sbrInfo));
                }else{
                    if (LOG.isInfoEnabled()) {
                        MLMessage msg = TLNS.getMLMessage("core.mediation.non-cacheable-result");
                        msg.addArgument(result);
                        LOG.info(msg);
                    }
                    _resultCache.put(key,null);
                }   
            }else{
                // Selections that do not implement CachedResult are never cached, so each lookup
                // for their key is a miss.
                _resultCache.put(key,null);
            }
        }
        return ep;
    }

    /**
     * Pairs a selection with the subscription info of the context that produced it; it is
     * Serializable so the cache can hold it.
     */
    private static final class CachedValue implements Serializable{

        private static final long serialVersionUID = 1255928528240979322L;
        private final EndpointSelection _selection;
        private final SubscriptionInfo _subscriptionInfo;

        private CachedValue(EndpointSelection selection,SubscriptionInfo sbrInfo){
            // Rejecting null here keeps a CachedValue from ever holding a null selection, which
            // handleCacheHit relies on.
            if (selection == null) {
                MLMessage mlMsg = TLNS.getMLMessage("core.mediation.non-cacheable-null-endpoint");
                throw new IllegalArgumentException(mlMsg.toString());
            }
            _selection = selection;
            _subscriptionInfo = sbrInfo;
        }
        public EndpointSelection getSelection(){
            return _selection;
        }
        public SubscriptionInfo getSubscriptionInfo(){
            return _subscriptionInfo;
        }

    }
}
