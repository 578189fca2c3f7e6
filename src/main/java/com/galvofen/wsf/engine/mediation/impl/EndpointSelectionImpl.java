package com.galvofen.wsf.engine.mediation.impl;

import com.ibm.ws.fabric.engine.core.g11n.CoreGlobalization;
import com.ibm.ws.fabric.support.g11n.MLMessage;
import com.ibm.ws.fabric.support.g11n.Translations;
import com.galvofen.wsf.engine.context.Context;
import com.galvofen.wsf.engine.mediation.Endpoint;
import com.galvofen.wsf.engine.mediation.EndpointComputation;
import com.galvofen.wsf.engine.mediation.EndpointNotFoundException;
import com.galvofen.wsf.engine.mediation.EndpointScore;
import com.galvofen.wsf.engine.mediation.EndpointSelection;
import com.galvofen.wsf.engine.mediation.SelectionStrategy;
import com.galvofen.wsf.engine.mediation.roundrobin.ClusteredRoundRobin;
import com.galvofen.wsf.engine.mediation.roundrobin.IClusterStrategy;
import com.galvofen.wsf.engine.mediation.roundrobin.IClusteredItem;
import com.galvofen.wsf.engine.policy.Assertion;
import com.galvofen.wsf.engine.policy.Policy;
import com.galvofen.wsf.model.core.CoreOntology;
import com.galvofen.wsf.model.service.IEndpoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * An implementation of the <code>EndpointSelection</code> interface that provides fair round-robin
 * load balancing.
 */
public class EndpointSelectionImpl extends EndpointSelection
                                   implements CachedResult {

    /**
     * Selection results built from one endpoint match are kept in a result cache and shared across
     * invocations. Endpoints are grouped by cost and score and served round-robin.
     */
    private static final Translations TLNS = CoreGlobalization.getTranslations();
    private static final Log LOG = CoreGlobalization.getLog(EndpointSelectionImpl.class);

    /* Don't explicitly check for endpoint equality, because on occasion
       we may have two endpoints with very similar costs. We can avoid
       sticking all requests on one of them by calling them equivalent
       if they have nearly the same cost. */
    private static final float COST_EPSILON = 0.00001f;

    private EndpointComputation _computation;
    private final Policy _policy;
    private final ClusteredRoundRobin<IClusteredItem> _rr;
    private final List<EndpointImpl> _allEndpoints;

    /**
     * Creates an EndpointSelection implementation that will consult the given
     * list of endpoint match results when fulfilling selection requests. The
     * specified policy is returned to enforcement points upon request.
     *
     * @param matches list of match results to sort over.
     * @param policy the policy to return to enforcement points.
     * @param endpointRegistry the registry the matched endpoints are registered with.
     */
    public EndpointSelectionImpl(List matches, Policy policy, EndpointImplRegistry endpointRegistry) {
        _policy = policy;
        // Endpoints whose costs differ by no more than COST_EPSILON fall into the same cluster and
        // take turns.
        _rr = new ClusteredRoundRobin<IClusteredItem>(new ClusterComparator(COST_EPSILON));
        _allEndpoints = new ArrayList<EndpointImpl>();
        // Each element must be a MatchResult whose target is an IEndpoint; any other type fails
        // with ClassCastException. _allEndpoints keeps the order of matches.
        for (Iterator i = matches.iterator(); i.hasNext();) {
            MatchResult match = (MatchResult) i.next();
            IEndpoint ie = (IEndpoint) match.getTarget();
            // The endpoint is obtained through the registry, so its last-invocation time is kept
            // on the object the registry returns.
            EndpointImpl ei = endpointRegistry.register(ie);
            _rr.add(new SingleSelection(ei,match));
            _allEndpoints.add(ei);
        }
    }

    /**
     * Any EndpointSelectionImpl object built from an endpoint matching computed on the currently
     * configured endpoint registry is cacheable.
     */
    @Override
    public boolean isCacheable() {
        return true;
    }

    /**
     * Always valid in the cache; changes in endpoint availability are not tracked
     * on a context-by-context basis.
     */
    @Override
    public boolean isValidInCache(long momentInTime) {
        // No expiry is applied, so a cached selection is reused until the cache itself drops it.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public Policy getFullPolicy() {
        return _policy;
    }

    /**
     * {@inheritDoc}
     */
    public EndpointComputation getComputation() {
        return _computation;
    }

    /**
     * Allows a computation object to be attached to this selection for debug information purposes.
     *
     * @param computation
     */
    void setComputation(EndpointComputation computation) {
        this._computation = computation;
    }

    /** {@inheritDoc} */
    public Endpoint getOneEndpoint(Context context)
            throws EndpointNotFoundException {
        return getOneEndpoint(context,new HooAndStatusStrategy(context));
    }

    /** {@inheritDoc} */
    public Endpoint getOneEndpoint(Context context, SelectionStrategy strategy)
            throws EndpointNotFoundException {
        long moment = strategy.getTimeOfInvocation();
        // A null result means no clustered item was available at the strategy's time of
        // invocation.
        SingleSelection endpointReference = (SingleSelection) _rr.get(new StrategyAdapter(strategy));
        EndpointComputation computation = getComputation();
        if (null == endpointReference) {
            MLMessage mlMsg = TLNS.getMLMessage("core.mediation.endpoint-for-moment-unavailable");
            mlMsg.addArgument(new Long(moment));
            mlMsg.addArgument(this.getServiceInterface(context));
            throw new EndpointNotFoundException(context, mlMsg.toString(),computation);
        }else{
            // capture the selected score in the computation
            // Each invocation gets its own copy of the registry's endpoint, so that the policy and
            // computation set below are not overwritten by another invocation selecting it.
            EndpointImpl result = endpointReference.getEndpoint().forInvocation();
            MatchResult mr = endpointReference.getMatchResult();
            // The score is recorded only when a computation has been attached through
            // setComputation.
            if(computation!=null && mr!=null){
                EndpointScore es = new EndpointScore(mr.getTarget().getId(), mr.getScore(), mr.getCost());
                computation.setSelectedScore(es);
            }
            // The policy is propagated before the selection is recorded. Round-robin already
            // stamped the registry's endpoint, which makes it pass over that endpoint next time.
            propagatePolicy(context, result, _policy);
            result.setLastInvocationTime(moment);
            result.setComputation(computation);
            return result;
        }
    }

    public Iterator getAllEndpoints() {
        return _allEndpoints.iterator();
    }

    /**
     * Extracts the service interface from the given context.
     *
     * @param context the context describing an invocation.
     */
    private String getServiceInterface(Context context) {
        // May return null if the context does not carry this property; the value is only used as a
        // message argument.
        return context.getStringProperty("http://www.zalrodex.com/context/interface");
    }

    /**
     * This method parses the current active policy being enforced in this context and propagates it to the endpoint in scope. The implication of
     * which is to allow the endpoint to permit or reject the request. The propagated Policy will contain a filtered list of assertions defined in the current set of
     * active policies for the current context.
     *
     * @param context : The invocation context
     * @param endpoint : The selected endpoint
     * @param p : The current policy being enforced.
     */
    private void propagatePolicy(Context context, EndpointImpl endpoint, Policy p) {
        if (LOG.isInfoEnabled()) {
            MLMessage msg = TLNS.getMLMessage("core.mediation.endpoint-check-for-policy-propagation-assertion");
            msg.addArgument(endpoint.getId());
            LOG.info(msg);
        }
        // A null scope collection means no propagation assertion applies, and the endpoint's
        // propagated policy is left untouched.
        Collection scopes = endpoint.getPolicyPropagationScope();

        /*
         * Policy propagation is performed only if there is an assertion enabling it. We perform a check for it below.
         */
        if (scopes != null) {
            Policy filteredPolicy = filterAssertionsByScope(context, scopes, p);
            endpoint.setPropagatedPolicy(filteredPolicy);
            if (LOG.isInfoEnabled()) {
                MLMessage msg = TLNS.getMLMessage("core.mediation.policy-propogation-assertion-found");
                LOG.info(msg);
            }
        } else {
            if (LOG.isInfoEnabled()) {
                MLMessage msg = TLNS.getMLMessage("core.mediation.policy-propogation-assertion-not-found");
                LOG.info(msg);
            }
        }
    }

    /**
     * This method filters the Policy being enforced to only contain assertions whose scope is one of the given
     * scopes; assertions without a scope count as "Endpoint Selection". If the scopes are empty or contain "Any",
     * the policy is returned unfiltered. This filtered Policy will be the one that will be propagated to the endpoint in scope.
     *
     * @param context : The invocation context
     * @param scopes : The collection of scopes defined against the "policy propagation assertion" invoked against the endpoint.
     * @param p : The current active policy being enforced.
     * @return : The filtered policy object containing assetions to be propagated to the endpoint
     */
    private Policy filterAssertionsByScope(Context context, Collection scopes, Policy p) {
        // With empty scopes, or scopes containing "Any", the same policy object is returned, not a
        // filtered copy.
        if (!scopes.isEmpty() && !scopes.contains("Any")) {
            Policy filteredPolicy = new Policy(context);

            for (int i = 0; i < p.getAssertionCount(); i++) {
                Assertion a = p.getAssertionAt(i);
                String scope = a.getAnnotation(CoreOntology.Annotations.ASSERTION_TYPE_URI.toASCIIString());
                // An assertion without a scope annotation counts as an "Endpoint Selection"
                // assertion.
                if (scope == null && scopes.contains("Endpoint Selection")) {
                    filteredPolicy.addAssertion(a);
                }
                if (scopes.contains(scope)) {
                    filteredPolicy.addAssertion(a);
                }
            }
            return filteredPolicy;
        }
        return p;
    }

    /**
     * Adapts a SelectionStrategy to the round-robin interface. The strategy supplies both the
     * availability test and the time of invocation.
     */
    private static final class StrategyAdapter implements IClusterStrategy {
        private final SelectionStrategy _delegate;

        StrategyAdapter(SelectionStrategy delegate) {
            _delegate = delegate;
        }

        public boolean itemAvailable(IClusteredItem item) {
            SingleSelection ss = (SingleSelection)item;
            // An item is available only when the strategy gives no reason for it being
            // unavailable.
            return null == _delegate.whyUnavailable(ss.getEndpoint());
        }

        public boolean itemUsedBefore(IClusteredItem item,long lastSelectedTime) {
            return item.isUsedBefore(lastSelectedTime);
        }

        public void markItemUsed(IClusteredItem item) {
            // The item is stamped with the strategy's invocation time, not the wall clock.
            item.setLastUsed(getTimeOfInvocation());
        }

        public long getTimeOfInvocation() {
            return _delegate.getTimeOfInvocation();
        }

    }

    private static final class ClusterComparator implements Comparator {
        private final float _epsilon;

        ClusterComparator(float epsilon) {
            _epsilon = epsilon;
        }

        /**
         * Orders by ascending cost and then by descending score, so with equal cost the higher
         * score sorts first. Example: costs 1.000000 and 1.000005 count as equal, and score
         * decides.
         */
        public int compare(Object o1, Object o2) {
            CostAndScore lc = (CostAndScore) o1;
            CostAndScore rc = (CostAndScore) o2;
            int v1 = compare(lc.cost(),rc.cost());
            return (0 != v1 ? v1 : compare(rc.score(),lc.score()));
        }

        private int compare(float lv,float rv) {
            // Values within plus or minus epsilon of each other compare as 0.
            if (lv < rv-_epsilon) {
                return -1;
            }
            if (lv > rv+_epsilon) {
                return 1;
            }
            return 0;
        }
    }

    private static final class CostAndScore {
        private final float _cost;
        private final float _score;

        CostAndScore(float cost,float score) {
            _cost = cost;
            _score = score;
        }

        float cost() { return _cost; }
        float score() { return _score; }
    }

    private static final class SingleSelection implements IClusteredItem {
        private final EndpointImpl _endpoint;
        private final MatchResult _match;
        private final CostAndScore _weight;

        SingleSelection(EndpointImpl endpoint,MatchResult match) {
            _endpoint = endpoint;
            _match = match;
            // The weight is taken from the match once, at construction.
            _weight = new CostAndScore(match.getCost(),match.getScore());
        }

        public EndpointImpl getEndpoint() {
            return _endpoint;
        }

        public MatchResult getMatchResult(){
            return _match;
        }

        public Object getWeight() {
            return _weight;
        }

        public String whyUnavailable(long now) {
            return _endpoint.whyUnavailableAtMoment(now);
        }

        /**
         * The comparison is inclusive, so an endpoint last used exactly at the given time counts
         * as used before it.
         */
        public boolean isUsedBefore(long time) {
            return _endpoint.getLastInvocationTime() <= time;
        }

        /**
         * The time is stored on the endpoint, not on this item.
         */
        public void setLastUsed(long time) {
            _endpoint.setLastInvocationTime(time);
        }

    }

}
