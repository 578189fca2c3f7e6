/*
 * Tests ResultCachingEndpointSelector with a map cache that records every stored value and can be
 * made to fail, and with a delegate that counts calls and returns queued selections. Checks that
 * equal contexts reuse one entry, that the instant is left out of the key, that debug contexts
 * skip the cache, and how expired, non-cacheable, null and failed lookups are stored.
 */
package com.galvofen.wsf.engine.mediation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvofen.wsf.engine.context.Context;
import com.galvofen.wsf.engine.context.impl.ContextImpl;
import com.galvofen.wsf.engine.mediation.Endpoint;
import com.galvofen.wsf.engine.mediation.EndpointNotFoundException;
import com.galvofen.wsf.engine.mediation.EndpointSelection;
import com.galvofen.wsf.engine.mediation.EndpointSelector;
import com.galvofen.wsf.engine.policy.Policy;
import com.galvofen.wsf.support.cache.CacheException;
import com.galvofen.wsf.support.cache.MapCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ResultCachingEndpointSelectorTest {

    /** What the delegate returns, in order; when empty it builds a fresh selection. */
    private final LinkedList<EndpointSelection> _results = new LinkedList<EndpointSelection>();
    /**
     * Every value passed to the cache's put, in order, nulls included.
     */
    private final List<Object> _stored = new ArrayList<Object>();
    private final ResultCachingEndpointSelector _selector = new ResultCachingEndpointSelector();
    /**
     * When true, every cache get throws CacheException.
     */
    private boolean _cacheFails;
    /**
     * Counts calls to the listener-taking selectEndpoints overload only.
     */
    private int _calls;

    @Before
    public void setUp() {
        _selector.setResultCache(new MapCache() {
            public Object get(Object key) throws CacheException {
                if (_cacheFails) {
                    throw new CacheException("cache down");
                }
                return super.get(key);
            }

            public void put(Object key, Object value) {
                _stored.add(value);
                super.put(key, value);
            }
        });
        _selector.setDelegate(new EndpointSelector() {
            // The other two overloads throw, so the test fails if the selector reaches the
            // delegate by any path other than the listener-taking one.
            public Endpoint selectEndpoint(Context context) {
                throw new UnsupportedOperationException();
            }

            public EndpointSelection selectEndpoints(Context context) {
                throw new UnsupportedOperationException();
            }

            public EndpointSelection selectEndpoints(Context context, Collection listeners) {
                _calls++;
                // Queued results are used first; once the queue is empty, a cacheable and valid
                // selection is built.
                return _results.isEmpty() ? selection(true, true) : _results.removeFirst();
            }
        });
    }

    /**
     * Anonymous subclass that fixes the answers of isCacheable and isValidInCache, so each test
     * chooses the cache behaviour it needs.
     */
    private static EndpointSelectionImpl selection(final boolean cacheable, final boolean valid) {
        List<MatchResult> matches = Arrays.asList(EndpointSelectionImplTest.match("a", 1, 1));
        return new EndpointSelectionImpl(matches, new Policy(null), new EndpointImplRegistry()) {
            public boolean isCacheable() {
                return cacheable;
            }

            public boolean isValidInCache(long moment) {
                return valid;
            }
        };
    }

    private static ContextImpl context(String iface, int minute) {
        // Same fixed day at 10 o'clock; the minute changes only the instant.
        ContextImpl context = EndpointSelectionImplTest.at(10, minute);
        context.setProperty("http://www.zalrodex.com/context/interface", iface);
        return context;
    }

    @Test
    public void sameContextAsksTheDelegateOnce() throws Exception {
        ContextImpl context = context("urn:quote", 0);
        EndpointSelection first = _selector.selectEndpoints(context);
        // The second lookup and selectEndpoint both use the cached entry, so the delegate runs
        // once.
        assertSame(first, _selector.selectEndpoints(context));
        assertEquals("a", _selector.selectEndpoint(context).getId());
        assertEquals(1, _calls);
        // A different interface gives a different key and a second delegate call.
        _selector.selectEndpoints(context("urn:order", 0));
        assertEquals(2, _calls);
    }

    @Test
    public void contextsDifferingOnlyInTheirInstantShareAnEntry() throws Exception {
        // Minutes 0 and 1 give one key, so the second lookup returns the same selection without a
        // delegate call.
        assertSame(_selector.selectEndpoints(context("urn:quote", 0)), _selector.selectEndpoints(context("urn:quote", 1)));
        assertEquals(1, _calls);
    }

    @Test
    public void debugRequestsBypassTheCache() throws Exception {
        ContextImpl debug = context("urn:quote", 0);
        // With the debug flag, both calls reach the delegate and nothing is put in the cache.
        debug.setProperty("http://www.zalrodex.com/context/debug", "true");
        _selector.selectEndpoints(debug);
        _selector.selectEndpoints(debug);
        assertEquals(2, _calls);
        assertTrue(_stored.isEmpty());
    }

    @Test
    public void expiredResultIsNotWrittenBack() throws Exception {
        // The first result is cacheable but never valid: it is stored once, then each later lookup
        // finds it expired, asks the delegate again and does not write the fresh result back,
        // giving 3 calls and 1 stored value.
        _results.add(selection(true, false));
        ContextImpl context = context("urn:quote", 0);
        _selector.selectEndpoints(context);
        _selector.selectEndpoints(context);
        _selector.selectEndpoints(context);
        assertEquals(3, _calls);
        assertEquals(1, _stored.size());
    }

    @Test
    public void nonCacheableAndNullResultsAreStoredAsNull() throws Exception {
        // A non-cacheable result and a null result are each stored as null, so each call reaches
        // the delegate; the third gets a default selection and returns it non-null.
        _results.add(selection(false, true));
        _results.add(null);
        ContextImpl context = context("urn:quote", 0);
        _selector.selectEndpoints(context);
        _selector.selectEndpoints(context);
        assertNotNull(_selector.selectEndpoints(context));
        assertEquals(3, _calls);
        assertEquals(Arrays.asList(null, null), _stored.subList(0, 2));
    }

    @Test
    public void cacheFailureIsStoredAsNullAndRethrown() throws Exception {
        // When get fails, the selector stores null for the key, wraps the CacheException as the
        // cause of EndpointNotFoundException, and never calls the delegate.
        _cacheFails = true;
        try {
            _selector.selectEndpoints(context("urn:quote", 0));
            fail("the cache failed");
        } catch (EndpointNotFoundException e) {
            assertTrue(e.getCause() instanceof CacheException);
        }
        assertEquals(Arrays.asList((Object) null), _stored);
        assertEquals(0, _calls);
    }
}
