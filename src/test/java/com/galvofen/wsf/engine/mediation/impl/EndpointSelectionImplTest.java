/*
 * Tests how EndpointSelectionImpl chooses among match results: the lowest-cost cluster first,
 * turn-taking among equals, a score tie-break, skipping inactive or closed endpoints, and policy
 * propagation filtered by an endpoint's scopes. Each test's selections share the one registry and
 * the one policy field, so turn-taking and the propagated policy can be observed across
 * selections.
 */
package com.galvofen.wsf.engine.mediation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.galvofen.wsf.engine.context.impl.ContextImpl;
import com.galvofen.wsf.engine.mediation.EndpointComputation;
import com.galvofen.wsf.engine.mediation.EndpointNotFoundException;
import com.galvofen.wsf.engine.policy.Assertion;
import com.galvofen.wsf.engine.policy.Policy;
import com.galvofen.wsf.model.core.CoreOntology;
import com.galvofen.wsf.model.service.ServiceEndpoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EndpointSelectionImplTest {

    /**
     * Shared by every selection a test makes, which the fair-turn and shared-endpoint tests rely
     * on.
     */
    private final EndpointImplRegistry _registry = new EndpointImplRegistry();
    /**
     * Policy without a context; propagatesThePolicyFilteredByScope fills it with assertions.
     */
    private final Policy _policy = new Policy(null);

    /**
     * Clearing the calendar first zeroes seconds and milliseconds, so the same hour and minute
     * always give the same instant.
     */
    static ContextImpl at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, 17, hour, minute);
        ContextImpl context = new ContextImpl("ctx");
        context.setProperty("http://www.zalrodex.com/policy/instant", Long.valueOf(calendar.getTimeInMillis()));
        return context;
    }

    static MatchResult match(String id, float score, float cost) {
        // No base cost, no scopes, active, open from hour 0 to 24, so this endpoint is open at any
        // hour.
        return match(new ServiceEndpoint(id, null, null, true, 0, 24), score, cost);
    }

    static MatchResult match(ServiceEndpoint endpoint, float score, float cost) {
        return new MatchResult(endpoint, score, cost);
    }

    private EndpointSelectionImpl selection(MatchResult... matches) {
        return new EndpointSelectionImpl(Arrays.asList(matches), _policy, _registry);
    }

    /** The endpoints picked at 10:00, 10:01, ... */
    private static String picks(EndpointSelectionImpl selection, int count) throws EndpointNotFoundException {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Each pick is one minute later, so every call uses a different instant.
            ids.add(selection.getOneEndpoint(at(10, i)).getId());
        }
        return ids.toString();
    }

    @Test
    public void equallyCheapEndpointsTakeTurns() throws Exception {
        // a and b share the lowest cost and alternate; dear, at cost 3, is never reached.
        assertEquals("[a, b, a, b]", picks(selection(match("a", 1, 1), match("b", 1, 1), match("dear", 1, 3)), 4));
    }

    @Test
    public void clustersByCostWithinEpsilonThenHigherScore() throws Exception {
        // Cost 1.000005 is within epsilon of 1, so b and a form one cluster ahead of dear; the
        // expected [b, a, b] shows the cluster keeps input order, so b goes first.
        assertEquals("[b, a, b]", picks(selection(match("dear", 1, 3), match("b", 1, 1.000005f), match("a", 1, 1)), 3));
        // Equal cost 2 puts both endpoints in one cluster, and the higher score 0.9 wins every
        // turn, so there is no alternation.
        assertEquals("[high, high]", picks(selection(match("low", 0.5f, 2), match("high", 0.9f, 2)), 2));
    }

    @Test
    public void selectionsSharingARegistryTakeFairTurns() throws Exception {
        // Two selections over the same ids, called in turn, still give a, b, a, b, so the turn
        // state follows the shared registry rather than each selection.
        EndpointSelectionImpl first = selection(match("a", 1, 1), match("b", 1, 1));
        EndpointSelectionImpl second = selection(match("a", 1, 1), match("b", 1, 1));
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            ids.add((i % 2 == 0 ? first : second).getOneEndpoint(at(10, i)).getId());
        }
        assertEquals("[a, b, a, b]", ids.toString());
    }

    @Test
    public void passesOverInactiveAndClosedEndpointsUntilNoneIsLeft() throws Exception {
        // inactive is never eligible; office is open from 8 to 18 and dear from 6 to 22.
        EndpointSelectionImpl selection = selection(
                match(new ServiceEndpoint("inactive", null, null, false, 0, 24), 1, 1),
                match(new ServiceEndpoint("office", null, null, true, 8, 18), 1, 1),
                match(new ServiceEndpoint("dear", null, null, true, 6, 22), 1, 3));
        EndpointComputation computation = new EndpointComputation();
        selection.setComputation(computation);
        assertEquals("office", selection.getOneEndpoint(at(12, 0)).getId());
        // At 20:00 office is closed, so the dearer endpoint is used and the computation records
        // its score and cost.
        assertEquals("dear", selection.getOneEndpoint(at(20, 0)).getId());
        assertEquals("dear (score 1.0, cost 3.0)", computation.getSelectedScore().toString());
        try {
            // At 3:00 every endpoint is inactive or closed, so selection fails, and the exception
            // carries the same computation object.
            selection.getOneEndpoint(at(3, 0));
            fail("no endpoint is open at 3:00");
        } catch (EndpointNotFoundException e) {
            assertSame(computation, e.getComputation());
        }
    }

    @Test
    public void propagatesThePolicyFilteredByScope() throws Exception {
        // Pairs of assertion name and type annotation; a null type leaves the assertion untyped.
        String[][] assertions = {{"secure", "Security"}, {"audit", "Audit"}, {"plain", null}};
        for (int i = 0; i < assertions.length; i++) {
            Assertion a = new Assertion(assertions[i][0]);
            if (assertions[i][1] != null) {
                a.setAnnotation(CoreOntology.Annotations.ASSERTION_TYPE_URI.toASCIIString(), assertions[i][1]);
            }
            _policy.addAssertion(a);
        }
        // Security passes only the matching typed assertion, and Endpoint Selection passes only
        // the untyped one; a list with Any, or an empty list, passes the whole policy; null scopes
        // propagate nothing.
        assertEquals("Policy[secure]", propagated(Arrays.asList("Security")));
        assertEquals("Policy[plain]", propagated(Arrays.asList("Endpoint Selection")));
        assertEquals(_policy.toString(), propagated(Arrays.asList("Audit", "Any")));
        assertEquals(_policy.toString(), propagated(Collections.emptyList()));
        assertNull(propagated(null));
        // Endpoint with scope Any picked by two selections with different policies; the first pick
        // keeps the test's policy after a second selection, with an empty policy, picks the same
        // endpoint.
        ServiceEndpoint shared = new ServiceEndpoint("shared", null, Arrays.asList("Any"), true, 0, 24);
        EndpointImpl mine = (EndpointImpl) selection(match(shared, 1, 1)).getOneEndpoint(at(10, 0));
        new EndpointSelectionImpl(Arrays.asList(match(shared, 1, 1)), new Policy(null), _registry).getOneEndpoint(at(10, 1));
        assertSame(_policy, mine.getPropagatedPolicy());
    }

    private String propagated(Collection scopes) throws EndpointNotFoundException {
        // Putting the scopes' text in the id gives each scope list its own endpoint in the shared
        // registry.
        ServiceEndpoint endpoint = new ServiceEndpoint("scoped" + scopes, null, scopes, true, 0, 24);
        EndpointImpl selected = (EndpointImpl) selection(match(endpoint, 1, 1)).getOneEndpoint(at(10, 0));
        return selected.getPropagatedPolicy() == null ? null : selected.getPropagatedPolicy().toString();
    }
}
