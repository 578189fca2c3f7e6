/*
 * Tests how PolicyManagerImpl turns context properties into coordinates, using a metadata registry
 * and dimension system filled in the constructor and a host that makes up typed instances from
 * ids. Covers explicit, mixed, blind-mapped, complex concept and typed concept dimensions,
 * implicit assertion properties converted by their declared range, and the failures for a context
 * with no usable key and for an instance typed only as the generic Thing class.
 */
package com.galvofen.wsf.engine.policy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvofen.framework.model.metadata.MetadataRegistry;
import com.galvofen.wsf.engine.context.InvalidContextException;
import com.galvofen.wsf.engine.context.impl.ContextImpl;
import com.galvofen.wsf.model.IThing;
import com.galvofen.wsf.model.Thing;
import com.galvofen.wsf.model.assertion.AssertionOntology;
import com.ibm.websphere.fabric.types.TypedValue;

import java.net.URI;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class PolicyManagerImplTest {

    private static final String ZX = "http://www.zalrodex.com/";
    private static final String ONT = ZX + "ontology/business#";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema#";
    /**
     * Assertion class registered under content-based assertions; properties whose domain is this
     * class put their values into its coordinate.
     */
    private static final URI LATENCY = URI.create(ZX + "ontology/assertion#LatencyAssertion");

    private final MetadataRegistry _metadata = new MetadataRegistry();
    private final SystemOfDimensions _dimensions = new SystemOfDimensions();
    private final ContextImpl _context = new ContextImpl("ctx");
    private final PolicyManagerImpl _manager = new PolicyManagerImpl(new PolicyManagerHost() {
        public MetadataRegistry getMetadataRegistry() {
            return _metadata;
        }

        // Types an id by its text: ids containing customer become GoldCustomer, ids for the Region
        // dimension become Region, and anything else gets the generic Thing class.
        public IThing loadCoordinate(String dimension, String id) {
            String type = id.contains("customer") ? ONT + "GoldCustomer" : dimension.equals(ONT + "Region") ? ONT + "Region"
                    : "http://www.w3.org/2002/07/owl#Thing";
            return new Thing(id, URI.create(type));
        }
    }, _dimensions);

    public PolicyManagerImplTest() {
        _metadata.registerClass(URI.create(ONT + "Customer"));
        // GoldCustomer is registered as a subclass of Customer, so loaded customer ids fit the
        // explicit Customer dimension.
        _metadata.registerClass(URI.create(ONT + "GoldCustomer"), URI.create(ONT + "Customer"));
        _metadata.registerClass(URI.create(ONT + "MobileChannel"));
        _metadata.registerClass(LATENCY, AssertionOntology.Classes.CONTENT_BASED_ASSERTION_URI);
        // Four properties take LATENCY as domain, with ranges float, boolean, Customer and anyURI;
        // implicitPropertyIsConvertedByItsRange checks the value each range produces.
        _metadata.registerProperty(URI.create(ZX + "maxLatency"), true, Arrays.asList(LATENCY), URI.create(XSD + "float"));
        _metadata.registerProperty(URI.create(ZX + "encrypted"), true, Arrays.asList(LATENCY), URI.create(XSD + "boolean"));
        _metadata.registerProperty(URI.create(ZX + "customer"), false, Arrays.asList(LATENCY), URI.create(ONT + "Customer"));
        _metadata.registerProperty(URI.create(ZX + "address"), true, Arrays.asList(LATENCY), URI.create(XSD + "anyURI"));
        // Customer is an explicit dimension, Channel a mixed one that may name a class, region
        // keys map blindly to Region, and Tier is a complex concept dimension.
        _dimensions.addExplicitDimension(ONT + "Customer", false);
        _dimensions.addExplicitDimension(ONT + "Channel", true);
        _dimensions.addBlindMapping(ZX + "context/region", ONT + "Region");
        _dimensions.addComplexConceptDimension(ZX + "concept#Tier");
        // The instant and interface properties are always present; the unclaimed-key test shows
        // that together with unknown keys they give no coordinate.
        _context.setProperty("http://www.zalrodex.com/policy/instant", Long.valueOf(5000L));
        _context.setProperty("http://www.zalrodex.com/context/interface", "urn:quote");
    }

    private Map coordinates() throws InvalidContextException {
        // Builds a new portion on each call, so properties set after an earlier call are seen.
        return _manager.getDynamicPortion(_context).getCoordinates();
    }

    private String coordinate(String dimension) throws InvalidContextException {
        return String.valueOf(coordinates().get(dimension));
    }

    @Test
    public void buildsACoordinatePerDimension() throws Exception {
        _context.setProperty(ONT + "Customer", ZX + "data/customer/42");
        _context.setProperty(ZX + "maxLatency", "250");
        DynamicPortion portion = _manager.getDynamicPortion(_context);
        // The Customer coordinate comes before the assertion coordinate produced by the implicit
        // maxLatency property.
        assertEquals(Arrays.asList(ONT + "Customer", LATENCY.toString()), Arrays.asList(portion.getCoordinates().keySet().toArray()));
        assertTrue(portion.toDebugString(), portion.toDebugString().contains("at 5000"));
    }

    @Test
    public void ignoredAndUnclaimedKeysGiveNoCoordinate() {
        _context.setProperty("colour", "blue");
        _context.setProperty(ZX + "unknownProperty", "x");
        try {
            coordinates();
            fail("no key gives a coordinate");
        } catch (InvalidContextException e) {
            // The whole context is rejected when no key gives a coordinate.
            assertEquals("The context gives no coordinate for any dimension.", e.getMessage());
        }
    }

    @Test
    public void blindMappedKeyGivesTwoCoordinates() throws Exception {
        // One region key gives two coordinates, one under the key itself and one under its mapped
        // Region dimension, both holding the id as a URI under ID.
        _context.setProperty(ZX + "context/region", ZX + "data/region/emea");
        Map coordinates = coordinates();
        assertEquals(Arrays.asList(URI.create(ZX + "data/region/emea")),
                ((Coordinate) coordinates.get(ZX + "context/region")).getValues("ID"));
        assertEquals(Arrays.asList(URI.create(ZX + "data/region/emea")),
                ((Coordinate) coordinates.get(ONT + "Region")).getValues("ID"));
    }

    @Test
    public void explicitDimensionsHoldInstancesOrClasses() throws Exception {
        _context.setProperty(ONT + "Customer", ZX + "data/customer/42");
        _context.setProperty(ONT + "Channel", ONT + "MobileChannel");
        // Explicit coordinates are named by the instance or class id and carry no values.
        assertEquals(ZX + "data/customer/42 {}", coordinate(ONT + "Customer"));
        assertEquals(ONT + "MobileChannel {}", coordinate(ONT + "Channel"));
        // An id the host types only as the generic Thing class makes building fail with an
        // IllegalStateException whose message names the id.
        _context.setProperty(ONT + "Customer", ZX + "data/nobody");
        try {
            coordinates();
            fail("an instance declared only as owl:Thing does not exist");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(ZX + "data/nobody"));
        }
    }

    @Test
    public void conceptsAreTaggedOrCoercedToTheirType() throws Exception {
        // Tier's coordinate holds the id as a URI under ID.
        _context.setProperty(ZX + "concept#Tier", ZX + "data/tier/gold");
        // A plain string for the int concept is kept as text and tagged with xsd int; a TypedValue
        // typed as string for the float concept is coerced to Float 7.
        _context.setProperty(ZX + "intconcept#quantity", "12");
        _context.setProperty(ZX + "floatconcept#weight", new TypedValue("7", XSD + "string"));
        assertEquals(ZX + "concept#Tier {ID=[" + ZX + "data/tier/gold]}", coordinate(ZX + "concept#Tier"));
        TypedValue tagged = (TypedValue) ((Coordinate) coordinates().get(ZX + "intconcept#quantity")).getValues(ZX + "intconcept#quantity").get(0);
        assertEquals("12", tagged.getValue());
        assertEquals(XSD + "int", tagged.getXsdType());
        TypedValue coerced = (TypedValue) ((Coordinate) coordinates().get(ZX + "floatconcept#weight")).getValues(ZX + "floatconcept#weight").get(0);
        assertEquals(Float.valueOf(7f), coerced.getValue());
    }

    @Test
    public void implicitPropertyIsConvertedByItsRange() throws Exception {
        // maxLatency stays a StringEncodedValue despite its float range; TRUE becomes
        // Boolean.TRUE; customer and the anyURI address become URIs; the assertion dimension is
        // marked propagable.
        _context.setProperty(ZX + "maxLatency", "250");
        _context.setProperty(ZX + "encrypted", "TRUE");
        _context.setProperty(ZX + "customer", ZX + "data/customer/42");
        _context.setProperty(ZX + "address", ZX + "quote");
        DynamicPortion portion = _manager.getDynamicPortion(_context);
        Coordinate coordinate = (Coordinate) portion.getCoordinates().get(LATENCY.toString());
        assertEquals("250", String.valueOf(coordinate.getValues(ZX + "maxLatency").get(0)));
        assertTrue(coordinate.getValues(ZX + "maxLatency").get(0) instanceof StringEncodedValue);
        assertEquals(Boolean.TRUE, coordinate.getValues(ZX + "encrypted").get(0));
        assertEquals(URI.create(ZX + "data/customer/42"), coordinate.getValues(ZX + "customer").get(0));
        assertEquals(URI.create(ZX + "quote"), coordinate.getValues(ZX + "address").get(0));
        assertTrue(portion.toDebugString().endsWith("propagable: [" + LATENCY + "]"));
    }
}
