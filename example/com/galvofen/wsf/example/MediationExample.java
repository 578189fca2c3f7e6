/*
 * Walks a caller through the library in six sections that main runs in order: the cost per minute
 * of the five shared endpoints, message text, invocation reports, time-based selection under a
 * policy, a caching selector in front of a counting delegate, and the dynamic portion of a policy.
 * The endpoints are static constants. Every context comes from context(), which sets the quote
 * interface and a policy instant. at() turns a day and a time into that instant. All output goes
 * through print, which flushes standard error first so that log lines and printed lines appear in
 * the order they were produced.
 */
package com.galvofen.wsf.example;

import com.galvofen.framework.model.metadata.MetadataRegistry;
import com.galvofen.wsf.engine.context.Context;
import com.galvofen.wsf.engine.context.InvalidContextException;
import com.galvofen.wsf.engine.context.impl.ContextImpl;
import com.galvofen.wsf.engine.mediation.Endpoint;
import com.galvofen.wsf.engine.mediation.EndpointNotFoundException;
import com.galvofen.wsf.engine.mediation.EndpointSelection;
import com.galvofen.wsf.engine.mediation.EndpointSelector;
import com.galvofen.wsf.engine.mediation.impl.EndpointImpl;
import com.galvofen.wsf.engine.mediation.impl.EndpointImplRegistry;
import com.galvofen.wsf.engine.mediation.impl.EndpointSelectionImpl;
import com.galvofen.wsf.engine.mediation.impl.MatchResult;
import com.galvofen.wsf.engine.mediation.impl.ResultCachingEndpointSelector;
import com.galvofen.wsf.engine.policy.Assertion;
import com.galvofen.wsf.engine.policy.Policy;
import com.galvofen.wsf.engine.policy.impl.PolicyManagerHost;
import com.galvofen.wsf.engine.policy.impl.PolicyManagerImpl;
import com.galvofen.wsf.engine.policy.impl.SystemOfDimensions;
import com.galvofen.wsf.model.IThing;
import com.galvofen.wsf.model.Thing;
import com.galvofen.wsf.model.assertion.AssertionOntology;
import com.galvofen.wsf.model.core.CoreOntology;
import com.galvofen.wsf.model.service.BaseCost;
import com.galvofen.wsf.model.service.IEndpoint;
import com.galvofen.wsf.model.service.ServiceEndpoint;
import com.galvofen.wsf.support.cache.MapCache;
import com.ibm.websphere.fabric.types.TypedValue;
import com.ibm.ws.fabric.da.cost.CostMath;
import com.ibm.ws.fabric.engine.core.g11n.CoreGlobalization;
import com.ibm.ws.fabric.engine.core.host.InvocationReport;
import com.ibm.ws.fabric.engine.core.host.InvocationReporter;
import com.ibm.ws.fabric.engine.core.host.InvocationReporterImpl;
import com.ibm.ws.fabric.support.g11n.MLMessage;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs each part of the library as a caller would: the endpoints, dimensions and contexts are
 * written here and handed to the library's classes.
 */
public final class MediationExample {

    /**
     * The property and ontology names are built on this base. INSTANT has to equal the
     * policy-instant name that HooAndStatusStrategy reads and that ContextKey leaves out;
     * otherwise the selections below would ignore the chosen moments.
     */
    private static final String ZX = "http://www.zalrodex.com/";
    private static final String INSTANT = ZX + "policy/instant";
    private static final String INTERFACE = ZX + "context/interface";
    private static final String ONT = ZX + "ontology/business#";

    /**
     * The arguments are id, base cost, policy propagation scopes, active flag, opening hour and
     * closing hour. EndpointImpl treats the opening hour as inclusive and the closing hour as
     * exclusive, so quote-a is open from 08:00 through 17:59.
     */
    private static final IEndpoint QUOTE_A = endpoint("quote-a", new BaseCost(525600f, "Year"), Arrays.asList("Security"), true, 8, 18);
    private static final IEndpoint QUOTE_B = endpoint("quote-b", new BaseCost(60f, "Hour"), Arrays.asList("Any"), true, 8, 18);
    /**
     * quote-c is inactive, so EndpointImpl reports it as unavailable at every hour, even though
     * its window spans the whole day.
     */
    private static final IEndpoint QUOTE_C = endpoint("quote-c", new BaseCost(1f, null), null, false, 0, 24);
    /**
     * quote-d has the widest window among the active quote endpoints, 06:00 up to 22:00.
     */
    private static final IEndpoint QUOTE_D = endpoint("quote-d", new BaseCost(0.05f, "Second"), null, true, 6, 22);
    /**
     * order-a has no base cost, which section 1 prints as such before it hands the endpoint to
     * CostMath.
     */
    private static final IEndpoint ORDER_A = endpoint("order-a", null, Collections.emptyList(), true, 0, 24);

    public static void main(String[] args) throws Exception {
        // This sets the java.util.logging SimpleFormatter pattern to an indent, the level (4$),
        // the message (5$), any throwable (6$) and a newline. It is set before any section runs,
        // so it is in place before the library logs anything.
        System.setProperty("java.util.logging.SimpleFormatter.format", "    log %4$s: %5$s%6$s%n");
        costs();
        messages();
        reports();
        selection();
        cachedSelection();
        dynamicPortion();
    }

    private static void costs() {
        print("== 1. Cost per minute");
        for (IEndpoint e : Arrays.asList(QUOTE_A, QUOTE_B, QUOTE_C, QUOTE_D, ORDER_A)) {
            // The null check keeps order-a's missing base cost from being dereferenced.
            // CostMath.computeCost still receives the endpoint.
            print(e.getId() + " " + (e.getBaseCost() == null ? "(no base cost)"
                    : e.getBaseCost().getPrice() + " per " + e.getBaseCost().getBaseCostModifier())
                    + " -> " + CostMath.computeCost(e));
        }
    }

    private static void messages() {
        print("== 2. Messages and text");
        // The arguments are added in the order whyUnavailableAtMoment uses for this key: id, hour,
        // opening hour, closing hour. Here they are 20 against the 8 to 18 window.
        MLMessage msg = CoreGlobalization.getTranslations().getMLMessage("core.mediation.endpoint-closed");
        msg.addArgument("quote-a");
        msg.addArgument(Integer.valueOf(20));
        msg.addArgument(Integer.valueOf(8));
        msg.addArgument(Integer.valueOf(18));
        print(msg.toString());
        // This key is absent from the bundle, so the next print shows how MLMessage renders a
        // message it cannot find.
        MLMessage unknown = CoreGlobalization.getTranslations().getMLMessage("core.no-such-message");
        unknown.addArgument("quote-a");
        print("key no bundle holds: " + unknown);
        // The input mixes full-width letters with a sharp s so that the output shows what
        // normalize changes.
        print("normalize: " + CoreGlobalization.normalize("ＱＵＯＴＥ Service Straße"));
        print("server locale: " + CoreGlobalization.getServerLocale());
    }

    private static void reports() {
        print("== 3. Invocation reports");
        // The registry hands out one EndpointImpl per endpoint id, so each report refers to the
        // same object that a selection would use.
        EndpointImplRegistry registry = new EndpointImplRegistry();
        InvocationReporter reporter = new InvocationReporterImpl();
        InvocationReport ok = reporter.createReport();
        ok.setContext(context("order-1", at(17, 10, 0)));
        ok.setEndpoint(registry.register(QUOTE_A));
        ok.setInvocationTime(at(17, 10, 0));
        ok.setResponseTime(42);
        reporter.submitReport(ok);
        InvocationReport failed = reporter.createReport();
        failed.setContext(context("order-2", at(17, 10, 1)));
        failed.setEndpoint(registry.register(QUOTE_B));
        failed.setInvocationTime(at(17, 10, 1));
        failed.setResponseTime(3000);
        // The outer exception's message is empty and the cause carries the text, so the print
        // shows which message getInnermostErrorMessage picks.
        failed.setErrorStack(new RuntimeException("", new IOException("quote-b refused the connection")));
        reporter.submitReport(failed);
        print("error: " + failed.isError() + ", innermost message: " + failed.getInnermostErrorMessage());
    }

    private static void selection() {
        print("== 4. Endpoint selection");
        Context ctx = context("quote-1", at(17, 10, 0));
        // Each of the four quote endpoints matches with score 1.0 and the cost CostMath gives it.
        // The policy is built once from the 10:00 context and reused for every moment.
        EndpointSelectionImpl selection = new EndpointSelectionImpl(
                matches(Arrays.asList(QUOTE_A, QUOTE_B, QUOTE_C, QUOTE_D)), policy(ctx), new EndpointImplRegistry());
        // Four consecutive minutes from 10:00 on the 17th, then 20:00 that day, then 03:00 on the
        // 18th. By EndpointImpl's hour rule, only quote-d is within its hours at 20:00, and no
        // quote endpoint is at 03:00, which leads to the catch below.
        long[] moments = {at(17, 10, 0), at(17, 10, 1), at(17, 10, 2), at(17, 10, 3), at(17, 20, 0), at(18, 3, 0)};
        for (int i = 0; i < moments.length; i++) {
            try {
                // A fresh context carries each moment as its instant. The cast to EndpointImpl
                // gives access to the propagation scope and the propagated policy of the pick.
                EndpointImpl e = (EndpointImpl) selection.getOneEndpoint(context("quote-1", moments[i]));
                // %tR formats the millisecond instant as a 24-hour HH:MM time.
                print(String.format("%tR -> %s, propagated for %s: %s", moments[i], e, e.getPolicyPropagationScope(), e.getPropagatedPolicy()));
            } catch (EndpointNotFoundException e) {
                print(String.format("%tR -> EndpointNotFoundException: %s", moments[i], e.getMessage()));
            }
        }
    }

    private static void cachedSelection() throws InvalidContextException {
        print("== 5. Cached selection");
        CatalogSelector catalog = new CatalogSelector();
        // The caching selector forwards to catalog and stores results in a MapCache. Catalog's
        // _calls count shows, after each request, whether the delegate was asked again.
        ResultCachingEndpointSelector selector = new ResultCachingEndpointSelector();
        selector.setDelegate(catalog);
        selector.setResultCache(new MapCache());
        // This context differs from the quote contexts only by the debug property.
        ContextImpl debug = context("quote-debug", at(17, 10, 2));
        debug.setProperty(ZX + "context/debug", Boolean.TRUE);
        ContextImpl order = context("order-3", at(17, 10, 3));
        // This replaces the urn:quote interface that context() set, so CatalogSelector offers only
        // order-a.
        order.setProperty(INTERFACE, "urn:order");
        ContextImpl unknown = context("misc-1", at(17, 10, 4));
        // No endpoint is offered for this interface, so the selection holds no matches.
        unknown.setProperty(INTERFACE, "urn:unknown");
        // quote-2 and quote-3 differ only in identifier and instant, and neither of these is part
        // of a ContextKey.
        ContextImpl[] contexts = {context("quote-2", at(17, 10, 0)), context("quote-3", at(17, 10, 1)), debug, order, unknown};
        for (int i = 0; i < contexts.length; i++) {
            try {
                Endpoint e = selector.selectEndpoint(contexts[i]);
                print(contexts[i].getContextIdentifier() + " -> " + e.getId() + ", delegate asked " + catalog._calls + " times");
            } catch (EndpointNotFoundException e) {
                print(contexts[i].getContextIdentifier() + " -> EndpointNotFoundException: " + e.getMessage());
            }
        }
    }

    private static void dynamicPortion() {
        print("== 6. Dynamic portion");
        // Class given to any coordinate that the repository does not hold.
        final URI owlThing = URI.create("http://www.w3.org/2002/07/owl#Thing");
        final MetadataRegistry metadata = new MetadataRegistry();
        metadata.registerClass(URI.create(ONT + "Customer"));
        // GoldCustomer is registered under Customer, and MobileChannel under Channel, so the
        // context's values below belong to subclasses of their dimensions.
        metadata.registerClass(URI.create(ONT + "GoldCustomer"), URI.create(ONT + "Customer"));
        metadata.registerClass(URI.create(ONT + "Channel"));
        metadata.registerClass(URI.create(ONT + "MobileChannel"), URI.create(ONT + "Channel"));
        metadata.registerClass(AssertionOntology.Classes.CONTENT_BASED_ASSERTION_URI);
        URI latency = URI.create(ZX + "ontology/assertion#LatencyAssertion");
        // The latency assertion class sits under the content-based assertion class. maxLatency is
        // declared on it with an XSD float range.
        metadata.registerClass(latency, AssertionOntology.Classes.CONTENT_BASED_ASSERTION_URI);
        metadata.registerProperty(URI.create(ZX + "ontology/assertion#maxLatency"), true,
                Arrays.asList(latency), URI.create("http://www.w3.org/2001/XMLSchema#float"));
        final Map<String, IThing> repository = new HashMap<String, IThing>();
        repository.put(ZX + "data/customer/42", new Thing(ZX + "data/customer/42", URI.create(ONT + "GoldCustomer")));
        repository.put(ZX + "data/region/emea", new Thing(ZX + "data/region/emea", URI.create(ONT + "Region")));
        // The policy manager reads class metadata and loads dimension coordinates through this
        // host. An id missing from the repository yields a new Thing of the fallback class instead
        // of null.
        PolicyManagerHost host = new PolicyManagerHost() {
            public MetadataRegistry getMetadataRegistry() {
                return metadata;
            }

            public IThing loadCoordinate(String dimension, String id) {
                IThing thing = repository.get(id);
                return thing != null ? thing : new Thing(id, owlThing);
            }
        };
        // Customer and Channel are explicit dimensions. The region property maps blindly to the
        // Region class, and Tier is a complex concept dimension.
        SystemOfDimensions dimensions = new SystemOfDimensions();
        dimensions.addExplicitDimension(ONT + "Customer", false);
        dimensions.addExplicitDimension(ONT + "Channel", true);
        dimensions.addBlindMapping(ZX + "context/region", ONT + "Region");
        dimensions.addComplexConceptDimension(ZX + "ontology/concept#Tier");
        PolicyManagerImpl manager = new PolicyManagerImpl(host, dimensions);

        ContextImpl ctx = context("quote-4", at(17, 10, 0));
        ctx.setProperty(ONT + "Customer", ZX + "data/customer/42");
        ctx.setProperty(ONT + "Channel", ONT + "MobileChannel");
        ctx.setProperty(ZX + "context/region", ZX + "data/region/emea");
        ctx.setProperty(ZX + "ontology/concept#Tier", ZX + "data/tier/gold");
        // quantity is stored as a TypedValue with an XSD string type, while maxLatency is a plain
        // string. The two show how typed and untyped values reach getDynamicPortion.
        ctx.setProperty(ZX + "ontology/concept/intconcept#quantity", new TypedValue("12", "http://www.w3.org/2001/XMLSchema#string"));
        ctx.setProperty(ZX + "ontology/assertion#maxLatency", "250.5");
        ctx.setProperty("colour", "blue");
        try {
            print(manager.getDynamicPortion(ctx).toDebugString());
            print("only ignored keys:");
            // This context holds only the interface and the instant. The result is discarded, so
            // only log lines or an InvalidContextException show what happens.
            manager.getDynamicPortion(context("quote-5", at(17, 10, 1)));
        } catch (InvalidContextException e) {
            print("InvalidContextException: " + e.getMessage());
        }
    }

    /** The caller's selector: matches the endpoints offering the context's interface. */
    private static final class CatalogSelector implements EndpointSelector {
        /**
         * One registry serves every selection this selector makes, so they share the EndpointImpl,
         * and its last invocation time, for each endpoint id.
         */
        private final EndpointImplRegistry _registry = new EndpointImplRegistry();
        /**
         * Counts calls to the two-argument selectEndpoints. Both other methods go through it, so
         * each request counts once.
         */
        private int _calls;

        public Endpoint selectEndpoint(Context context) throws EndpointNotFoundException {
            return selectEndpoints(context).getOneEndpoint(context);
        }

        public EndpointSelection selectEndpoints(Context context) {
            return selectEndpoints(context, Collections.EMPTY_LIST);
        }

        public EndpointSelection selectEndpoints(Context context, Collection listeners) {
            _calls++;
            String iface = context.getStringProperty(INTERFACE);
            // quote-c is left out of the catalog, so only quote-a, quote-b and quote-d can be
            // chosen for urn:quote. Any other interface gets an empty list.
            List<IEndpoint> offered = "urn:quote".equals(iface) ? Arrays.asList(QUOTE_A, QUOTE_B, QUOTE_D)
                    : "urn:order".equals(iface) ? Arrays.asList(ORDER_A) : Collections.<IEndpoint>emptyList();
            return new EndpointSelectionImpl(matches(offered), policy(context), _registry);
        }
    }

    private static List<MatchResult> matches(List<IEndpoint> endpoints) {
        List<MatchResult> matches = new ArrayList<MatchResult>();
        for (IEndpoint e : endpoints) {
            // Every match gets score 1.0, with the cost taken from CostMath.
            matches.add(new MatchResult(e, 1.0f, CostMath.computeCost(e)));
        }
        return matches;
    }

    private static Policy policy(Context ctx) {
        Policy policy = new Policy(ctx);
        // Each row is an assertion name and its assertion-type annotation. The null in the third
        // row means prefer-cheapest gets no annotation. Security is also quote-a's propagation
        // scope.
        String[][] assertions = {{"encrypt-payload", "Security"}, {"audit-trail", "Audit"}, {"prefer-cheapest", null}};
        for (int i = 0; i < assertions.length; i++) {
            Assertion a = new Assertion(assertions[i][0]);
            if (assertions[i][1] != null) {
                a.setAnnotation(CoreOntology.Annotations.ASSERTION_TYPE_URI.toASCIIString(), assertions[i][1]);
            }
            policy.addAssertion(a);
        }
        return policy;
    }

    private static ServiceEndpoint endpoint(String id, BaseCost cost, Collection scopes, boolean active, int open, int close) {
        return new ServiceEndpoint(id, cost, scopes, active, open, close);
    }

    private static ContextImpl context(String id, long instant) {
        ContextImpl ctx = new ContextImpl(id);
        // Every context starts with the quote interface and an instant. Callers override the
        // interface afterwards when needed.
        ctx.setProperty(INTERFACE, "urn:quote");
        ctx.setProperty(INSTANT, Long.valueOf(instant));
        return ctx;
    }

    /** A moment on a day of December 2026, in the default time zone. */
    private static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the instant falls exactly on the minute.
        // The month constant follows Calendar's zero-based months.
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    private static void print(String line) {
        // java.util.logging's ConsoleHandler writes to standard error, so flushing it first keeps
        // pending log lines ahead of this line.
        System.err.flush();
        System.out.println(line);
        System.out.flush();
    }
}
