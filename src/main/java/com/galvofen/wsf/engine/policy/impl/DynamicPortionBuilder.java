/*
 * Turns the properties of a policy context into the coordinates of a DynamicPortion for the policy
 * manager. build() creates the target with a policy instant. It then offers each context key to an
 * ordered chain of handlers: the first handler that returns true claims the key, and a key nobody
 * claims is only logged. The handlers share this builder's _target, _context, explicit dimension
 * system and host metadata, and several of them add values into one Coordinate per dimension
 * through coordinateForDimension. finish() throws InvalidContextException when the result has no
 * coordinate at all.
 */
package com.galvofen.wsf.engine.policy.impl;

import com.ibm.websphere.fabric.types.TypedValue;
import com.ibm.ws.fabric.engine.core.g11n.CoreGlobalization;
import com.ibm.ws.fabric.support.g11n.MLMessage;
import com.ibm.ws.fabric.support.g11n.Translations;
import com.galvofen.framework.model.metadata.ClassInfo;
import com.galvofen.framework.model.metadata.MetadataRegistry;
import com.galvofen.framework.model.metadata.PropertyInfo;
import com.galvofen.framework.model.metadata.RangeInfo;
import com.galvofen.wsf.engine.context.Context;
import com.galvofen.wsf.engine.context.InvalidContextException;
import com.galvofen.wsf.model.IThing;
import com.galvofen.wsf.model.assertion.AssertionOntology;
import com.galvofen.wsf.support.types.CouldNotConvertException;
import com.galvofen.wsf.support.uri.CUri;
import com.galvofen.wsf.support.uri.URIs;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

/**
 * essentially, parses context properties into a dynamic portion for use by the policy manager.
 */
final class DynamicPortionBuilder {

    /**
     * Namespace prefix: an expected type starting with it that is not anyURI, string or boolean is
     * treated as a string-encoded literal.
     */
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema#";
    private static final URI XSD_BOOLEAN = URI.create(XSD_NS + "boolean");
    private static final URI XSD_STRING = URI.create(XSD_NS + "string");
    private static final URI XSD_ANYURI = URI.create(XSD_NS + "anyURI");
    /**
     * A loaded instance whose declared type equals this string is rejected in
     * verifyCoordinateAgainstDimension as a reference to a nonexistent instance.
     */
    private static final String OWL_THING = "http://www.w3.org/2002/07/owl#Thing";

    private static final Translations TLNS = CoreGlobalization.getTranslations();
    private static final Log logger = CoreGlobalization.getLog(DynamicPortionBuilder.class);

    private final Context _context;
    private final SystemOfDimensions _explicitDimensions;
    private final PolicyManagerHost _host;
    /**
     * start() replaces this in each build(), and every handler then writes into it.
     */
    private DynamicPortion _target;

    /**
     * A single static instance, so its constructor logs the ignored key set once, when the class
     * initializes; TLNS and logger are declared above it and are already set by then.
     */
    private static final ContextItemHandler IGNORED_CONTEXT_KEY_HANDLER = new WellKnownIgnoredContextKeyHandler();

    /**
     * Order matters because handle() stops at the first handler that returns true: ignored keys
     * never reach a dimension handler, and blind mappings are tried before explicit dimensions.
     */
    private List<ContextItemHandler> _handlers = new ArrayList<ContextItemHandler>();

    DynamicPortionBuilder(PolicyManagerHost host,
                          SystemOfDimensions explicitDimensions,
                          Context context) {
        _host = host;
        _explicitDimensions = explicitDimensions;
        _context = context;
        // Registered only after the fields are set, since the inner handlers read _context,
        // _explicitDimensions and _host.
        registerHandlers();
    }

    private void registerHandlers() {
        _handlers.add(IGNORED_CONTEXT_KEY_HANDLER);
        _handlers.add(new BlindMapDimensionHandler());
        _handlers.add(new ExplicitDimensionHandler());
        // this guy MUST be called before ImplicitDimensionHandler
        // because e.g. BooleanConcept is a valid Assertion domain
        _handlers.add(new ConceptDimensionHandler());
        _handlers.add(new ImplicitDimensionHandler());
    }

    /**
     * The steps must run in this order: start() creates the _target that the handlers fill, and
     * finish() validates it. IllegalArgumentException and IllegalStateException thrown by handlers
     * propagate out of this method.
     */
    public DynamicPortion build() throws InvalidContextException {
        start();
        handleAllKeysInContext();
        return finish();
    }

    private void start() {
        _target = new DynamicPortion(policyInstantFromContext(), _context);
    }

    private void handleAllKeysInContext() {
        for (Iterator i = _context.getPropertyNameSet().iterator(); i.hasNext();) {
            String contextKey = (String) i.next();
            boolean handled = handle(contextKey);
            // An unclaimed key is not an error: it only produces a warning and contributes no
            // coordinate.
            if (false == handled && logger.isWarnEnabled()) {
        		MLMessage msg = TLNS.getMLMessage("core.policy.context-key-not-handled");
        		msg.addArgument(contextKey);
        		logger.warn(msg);
            }
        }
    }

    private DynamicPortion finish() throws InvalidContextException {
        // A context whose keys are all ignored or unhandled leaves zero coordinates and is
        // rejected here.
        if (0 == _target.getCoordinates().size()) {
    		MLMessage mlMsg = TLNS.getMLMessage("core.policy.context-dynamic-portion-error");
            throw new InvalidContextException(_context, mlMsg.toString());
        }
        if (logger.isDebugEnabled()) {
            logger.debug(_target.toDebugString());
        }
        return _target;
    }

    private long policyInstantFromContext() {
        // The context may pin the evaluation instant as a Long; the same key is in the ignored
        // set, so it never becomes a dimension.
        Long asLong = _context.getLongProperty("http://www.zalrodex.com/policy/instant");
        if (null == asLong) {
            // Without that property the current time in milliseconds is used, so two builds of the
            // same context can get different instants.
            return System.currentTimeMillis();
        }
        return asLong.longValue();
    }

    private boolean handle(String contextKey) {
        for (int i = 0; i < _handlers.size(); i++) {
            ContextItemHandler handler = _handlers.get(i);
            if (handler.handle(contextKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses an existing Coordinate for the dimension, so several keys, such as several properties
     * sharing one domain, add their values to one coordinate; otherwise it creates and registers a
     * new one.
     */
    private Coordinate coordinateForDimension(String dimension, DynamicPortion dynamic) {
        Coordinate coordinate = (Coordinate)dynamic.getCoordinates().get(dimension);
        if(null == coordinate) {
            coordinate = new Coordinate(dimension);
            dynamic.setCoordinate(dimension, coordinate);
        }
        return coordinate;
    }

    /**
     * Object properties without an instance range only warn and give null. Otherwise each range
     * type is tried in set order and the first non-null conversion wins; a range with other than
     * one type just warns. Example: a datatype property with range {xsd:boolean} and value "true"
     * returns Boolean.TRUE.
     */
    private Object toCoordinateValueForm(String value, PropertyInfo pi) {
        RangeInfo rangeInfo = pi.getRangeInfo();
        if (false == pi.isDatatypeProperty() && false == rangeInfo.isInstanceRange()) {
            MLMessage msg = TLNS.getMLMessage("core.policy.property-instance-type-range-error");
        	msg.addArgument(pi.getTypeCUri());
        	logger.warn(msg);
        } else {
            Set range = rangeInfo.getTypes();
            if(1 != range.size()) {
                MLMessage msg = TLNS.getMLMessage("core.policy.property-range-error");
                msg.addArgument(pi.getTypeCUri());
                logger.warn(msg);
            }
            // An empty range skips the loop, and a range where every conversion gives null also
            // falls through, so both end in the coordinate-value warning and return null.
            if(0 < range.size()) {
                for (Iterator i = range.iterator(); i.hasNext();) {
                    Object asCoordinateValue = toCoordinateValueForm(value, (URI)i.next());
                    if(null != asCoordinateValue) {
                        return asCoordinateValue;
                    }
                }
            }
            //else... not pretty, simply fall through to a coordinate creation error
            MLMessage msg = TLNS.getMLMessage("core.policy.coordinate-value-error");
            msg.addArgument(value);
            msg.addArgument(range);
            logger.warn(msg);
        }
        return null;
    }

    /**
     * Converts by expected type: anyURI and classes known to metadata give a URI, xsd:string
     * passes the text through, and xsd:boolean uses Boolean.valueOf, so "yes" gives false. Other
     * XSD types give a StringEncodedValue, and any other type warns and returns null.
     */
    private Object toCoordinateValueForm(String value, URI expected) {
        if(expected.equals(XSD_ANYURI)) {
            return asUri(value, "value with expected type xsd:anyURI");
        } else if(expected.equals(XSD_STRING)) {
            return value;
        } else if(expected.equals(XSD_BOOLEAN)) {
            return Boolean.valueOf(value);
        } else if(expected.toString().startsWith(XSD_NS)) {
            return asStringEncodedValue(value, "value with expected type of 'some xsd literal'");
        } else if(metadata().hasClassInfo(expected)) {
            return asUri(value, "value with expected type of 'known class in metadata'");
        } else {
            MLMessage msg = TLNS.getMLMessage("core.policy.coordinate-creation-error");
            msg.addArgument(value);
            msg.addArgument(expected);
            logger.warn(msg);
            return null;
        }
    }

    /**
     * A property is expected to have one domain; with several, it only warns and uses the first
     * entry.
     */
    private URI unaryDomainForProperty(PropertyInfo pi) {
        List domain = pi.getDomain();
        if (1 != domain.size()) {
            MLMessage msg = TLNS.getMLMessage("core.policy.property-domain-error");
        	msg.addArgument(pi.getTypeCUri());
        	logger.warn(msg);
        }
        return (URI) domain.get(0);
    }

    /**
     * True only when the domain's list of all superclasses contains the ClassInfo of the
     * content-based assertion class, compared with the list's contains check.
     */
    private boolean isPolicyAssertionDomain(URI domainUri) {
        ClassInfo baseClass = classInfo(AssertionOntology.Classes.CONTENT_BASED_ASSERTION_URI);
        List allSuperClasses = classInfo(domainUri).getAllSuperClasses();
        return allSuperClasses.contains(baseClass);
    }

    /**
     * True as soon as any one of the domains qualifies.
     */
    private boolean isPolicyAssertionDomain(List domainUris) {
        for (Iterator i = domainUris.iterator(); i.hasNext();) {
            if (isPolicyAssertionDomain((URI) i.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * These four lookups delegate to the explicit dimension system; the handlers use them to
     * decide whether a key belongs to them.
     */
    private boolean isExplicitDimension(String dimension) {
        return _explicitDimensions.includesDimension(dimension);
    }

    private boolean isMixedDimension(String dimension) {
        return _explicitDimensions.isMixedDimension(dimension);
    }

    private String getBlindDimensionMapping(String dimension) {
        return _explicitDimensions.getBlindDimensionMapping(dimension);
    }

    private boolean isComplexConceptDimension(String dimension) {
        return _explicitDimensions.isComplexConceptDimension(dimension);
    }

    /**
     * Asks the host for the registry on every call instead of keeping it.
     */
    private MetadataRegistry metadata() {
        return _host.getMetadataRegistry();
    }

    private ClassInfo classInfo(URI classUri) {
        return metadata().getClassInfo(classUri);
    }

    private PropertyInfo propertyInfo(URI propertyUri) {
        return metadata().getPropertyInfo(propertyUri);
    }

    private URI keyAsUri(String key) {
        return asUri(key, "context key");
    }

    /**
     * Returns null after a warning when createCUri throws CouldNotConvertException, and returns
     * null silently when it gives null; callers read null as "not a URI". The description only
     * feeds the warning.
     */
    private URI asUri(String candidate, String description) {
        URI asUri = null;
        try {
	        CUri curi = URIs.createCUri(candidate);
	        asUri = curi == null ? null : curi.asUri();
        } catch (CouldNotConvertException e) {
        	MLMessage msg = TLNS.getMLMessage("core.policy.uri-conversion-error");
        	msg.addArgument(description);
        	msg.addArgument(candidate);
        	logger.warn(msg);
        }
        return asUri;
    }

    /**
     * StringEncodedValue rejects bad text with IllegalArgumentException; that becomes a warning
     * and a null result, which toCoordinateValueForm treats as a failed conversion.
     */
    private StringEncodedValue asStringEncodedValue(String value, String description) {
        StringEncodedValue sev = null;
        try {
        	sev = new StringEncodedValue(value);
        } catch (IllegalArgumentException e) {
        	MLMessage msg = TLNS.getMLMessage("core.policy.string-encoded-value-conversion-error");
        	msg.addArgument(description);
        	msg.addArgument(value);
        	logger.warn(msg);
        }
        return sev;
    }

    private final class BlindMapDimensionHandler implements ContextItemHandler {

    	public boolean handle(String contextKey) {
    	    String mappedDimension = getBlindDimensionMapping(contextKey);
    	    if (mappedDimension == null) {
    	    	return false;
    	    }

    	    String value = _context.getStringProperty(contextKey);
    	    blindMapForOldPolicies(contextKey, value);
    	    properMapToNewDimension(mappedDimension, value);
            return true;
		}

    	private void blindMapForOldPolicies(String oldDimension, String value) {
    		addIdOnlyCoordinateForDimension(oldDimension, value);
		}

    	private void properMapToNewDimension(String newDimension, String instId) {
    		// The declared type of the loaded instance becomes the dimension key, not the mapped
    		// dimension name.
    		IThing thing = _host.loadCoordinate(newDimension, instId);
    		String specificType = thing.getDeclaredType().toString();
    		addIdOnlyCoordinateForDimension(specificType, instId);
		}

    	private void addIdOnlyCoordinateForDimension(String dimension, String id) {
    		Coordinate coordinate = coordinateForDimension(dimension, _target);
    		// Stored under the value key "ID"; an id that cannot be read as a URI adds a null
    		// value.
    		coordinate.addValue("ID", toCoordinateValueForm(id, XSD_ANYURI));
    	}
    }

    /**
     * Claims explicit dimensions. Its coordinate replaces any existing coordinate for the
     * dimension through setCoordinate instead of merging into it.
     */
    private final class ExplicitDimensionHandler implements ContextItemHandler {

		public boolean handle(String contextKey) {
			if(false == isExplicitDimension(contextKey)) {
				return false;
			}
			return contributeCoordinate(contextKey);
		}

		private boolean contributeCoordinate(String dimension) {
		    String coordinateId = _context.getStringProperty(dimension);
		    // With no string value the key stays unclaimed and moves on to the later handlers.
		    if (coordinateId == null) {
		    	return false;
		    }
		    contributeCoordinate(dimension, coordinateId);
			return true;
		}

		private void contributeCoordinate(String dimension, String coordinateId) {
		    try {
    			Coordinate coordinate;

    			if (isMixedDimension(dimension)) {
    	    		// the normal assumption is that the reference is to an instance, not a class
    	    		// but if this might be a class, check it.
    				coordinate = handleMixedDimension(coordinateId, dimension);
    			} else {
    			    coordinate = handleInstanceDimension(coordinateId, dimension);
    			}

    			//set coordinate for the explicit dimension (business log)
    			_target.setCoordinate(dimension, coordinate);
		    } catch (IllegalArgumentException e) {
	    		// Rewraps the failure with the id and dimension appended to the message, keeping
	    		// the original exception as the cause.
	    		String msg = e.getMessage() + "(" + coordinateId + " = " + dimension + ")";
		    	throw new IllegalArgumentException(msg, e);
		    }
		}

		private Coordinate handleMixedDimension(String coordinateId, String dimension) {
			Coordinate coordinate;
			// URI.create throws IllegalArgumentException on a malformed id, which
			// contributeCoordinate catches and rewraps.
			URI coordinateUri = URI.create(coordinateId);
			if (metadata().hasClassInfo(coordinateUri)) {
			    coordinate = handleTypeDimension(coordinateId);
			} else {
			    coordinate = handleInstanceDimension(coordinateId, dimension);
			}
			return coordinate;
		}

		/**
		 * A class coordinate is built from the id alone, without loading anything through the
		 * host.
		 */
		private Coordinate handleTypeDimension(String coordinateId) {
			MLMessage msg = TLNS.getMLMessage("core.policy.class-coordinate-found");
			msg.addArgument(coordinateId);
			logger.info(msg);
			return new Coordinate(coordinateId);
		}

		protected Coordinate handleInstanceDimension(String coordinateId, String dimension) {
			// Loads the instance by dimension and id, checks its declared type, then wraps the
			// instance itself.
			IThing thing = _host.loadCoordinate(dimension, coordinateId);
			verifyCoordinateAgainstDimension(coordinateId, thing.getDeclaredType(), dimension);
			return new Coordinate(thing);
		}

		/**
		 * Only the owl:Thing case is fatal. The compatibility check below only logs and never
		 * changes the outcome.
		 */
		private void verifyCoordinateAgainstDimension(String id, URI typeUri, String dimension) {
			String type = typeUri.toString();
			if(OWL_THING.equals(type)) {
	    		MLMessage mlMsg = TLNS.getMLMessage("core.policy.instance-reference-id-nonexistent-error");
	    		mlMsg.addArgument(id);
	    		mlMsg.addArgument(type);
	    		mlMsg.addArgument(dimension);
	    		throw new IllegalStateException(mlMsg.toString());
            }

            //make sure we won't flood logs below if we have a lower logging level
            if (logger.isWarnEnabled() == false) {
        	    return;
            }

			// warn for incompatible types (neither should be a subtype of the other)
			try {
    			if(type.equals(dimension)) {
    				return;
    			}

    			MetadataRegistry mr = _host.getMetadataRegistry();
    			ClassInfo tci = mr.getClassInfo(typeUri);
    			CUri curi = URIs.createCUri(dimension);
    			URI uri = curi == null ? null : curi.asUri();
    			ClassInfo dci = mr.getClassInfo(uri);

    			// The type is accepted when the dimension's class is among its superclasses; the
    			// exact match was accepted above. A RuntimeException here, such as one from a
    			// missing ClassInfo, only goes to the debug log.
    			if (tci.getAllSuperClasses().contains(dci)) {
    				return;
    			}
    			MLMessage msg = TLNS.getMLMessage("core.policy.context-contains-instance-id-with-type");
    			msg.addArgument(dimension);
    			msg.addArgument(type);
    			logger.warn(msg);
            } catch(RuntimeException rx) {
        		//let dodgy diagnostic logic slide
        	   logger.debug("Problem writing diagnostic message", rx);
        	}
		}

    }

    /**
     * Complex concept dimensions build a meta-modeled coordinate that replaces any existing one.
     * Any other key containing a concept fragment gets a TypedValue typed by that fragment.
     * Example: a key containing intconcept with an untyped value "5" becomes TypedValue("5",
     * xsd:int).
     */
    private final class ConceptDimensionHandler implements ContextItemHandler {

		public boolean handle(String contextKey) {
		    if(isComplexConceptDimension(contextKey)) {
		        String coordinateId = null;
		        try {
		            coordinateId = _context.getStringProperty(contextKey);
		            Coordinate coordinate = Coordinate.forMetaModeled(contextKey, coordinateId);
		            _target.setCoordinate(contextKey, coordinate);
		            return true;
		        } catch (IllegalArgumentException e) {
		            String msg = e.getMessage() + "(" + contextKey + " = " + coordinateId + ")";
			    	throw new IllegalArgumentException(msg, e);
		        }
		    }
			Matcher conceptMatcher = CONCEPT_PATTERN.matcher(contextKey);
			if(false == conceptMatcher.find()) {
				return false;
			}

			// The result is discarded; the only effect is a warning when the key is not in URI
			// form.
			asUri(contextKey, "expecting URI form for concept id");
			// group() returns the first match that find() found, so in a key containing two
			// fragments the leftmost one picks the type.
			String fragmentKey = conceptMatcher.group();
			String rangeUri = CONCEPT_TO_TYPE.get(fragmentKey);
			Coordinate coordinate = coordinateForDimension(contextKey, _target);
			TypedValue tValue = _context.getObjectAsTypedValue(contextKey);
			// Untyped values are tagged with the mapped type, values of another type are coerced
			// to it, and values that already have it are kept.
			if (null == tValue.getXsdType()) {
				tValue = new TypedValue(tValue.getValue(), rangeUri);
			} else if (!tValue.getXsdType().equals(rangeUri)) {
				tValue = tValue.coerceTo(rangeUri);
			}

			coordinate.addValue(contextKey, tValue);
			return true;
		}

    }

    /**
     * The last handler in the chain: it reads the key as a property URI and claims it only when
     * one of the property's domains has the content-based assertion class as a superclass.
     */
    private final class ImplicitDimensionHandler implements ContextItemHandler {

		public boolean handle(String contextKey) {
		    URI keyAsUri = keyAsUri(contextKey);
		    if(null != keyAsUri) {
				//assuming the dimension key is just the property name for now...
				PropertyInfo pi = propertyInfo(keyAsUri);
				if (isPolicyAssertionDomain(pi.getDomain())) {
					return contributePropertyValue(contextKey, pi);
				}
		    }
			return false;
		}

		private boolean contributePropertyValue(String propertyUri, PropertyInfo pi) {
			URI domain = unaryDomainForProperty(pi);
			String dimension = domain.toString();

			// The coordinate is created and marked propagable before the value is converted. A
			// failed conversion therefore still leaves a coordinate, which counts toward
			// finish()'s check that the result is not empty.
			Coordinate coordinate = coordinateForDimension(dimension, _target);
			_target.markPropagableDimension(dimension);
			String stringValue = _context.getStringProperty(propertyUri);
			Object coordinateValue = toCoordinateValueForm(stringValue, pi);

			if (null != coordinateValue) {
				coordinate.addValue(propertyUri, coordinateValue);
				return true;
			}
			// Returning false lets the key produce the unhandled-key warning even though a
			// coordinate was registered.
			return false;
		}
    }

    /**
     * Claims a fixed set of keys by exact string match and does nothing with them, so they neither
     * warn nor become dimensions.
     */
    private static final class WellKnownIgnoredContextKeyHandler implements ContextItemHandler {

    	private final Set<String> _ignored = new HashSet<String>();
		WellKnownIgnoredContextKeyHandler() {
			_ignored.add("http://www.zalrodex.com/context/component");
			_ignored.add("http://www.zalrodex.com/context/debug");
			_ignored.add("http://www.zalrodex.com/context/interface");
			_ignored.add("http://www.zalrodex.com/context/subscription");
			_ignored.add("http://www.zalrodex.com/context/environment");
			_ignored.add("http://www.zalrodex.com/policy/instant");
            _ignored.add("prism.policy.context");
            _ignored.add("policyCloudType");

            MLMessage msg = TLNS.getMLMessage("core.policy.policy-manager-dimensions-eror");
            msg.addArgument(_ignored);
            logger.info(msg);
		}

		public boolean handle(String property) {
			return _ignored.contains(property);
		}

    }

    /**
     * Returning true consumes the key and stops the chain; returning false passes it to the next
     * handler.
     */
    private interface ContextItemHandler {
        /**
         * @param contextKey
         * @return whether this key has been handled.
         */
        boolean handle(String contextKey);
    }

    /**
     * The alternatives are not anchored, so find() matches them anywhere in a key, and only in
     * lowercase.
     */
    private static final String CONCEPT_TYPE_FRAGMENT_PATTERN = "booleanconcept|intconcept|floatconcept|stringconcept|dateconcept|enumconcept";
    private static final Pattern CONCEPT_PATTERN = Pattern.compile(CONCEPT_TYPE_FRAGMENT_PATTERN);
    /**
     * Static fields initialize in textual order, so the XSD constants used by the builder are
     * already set when this runs.
     */
    private static final Map<String,String> CONCEPT_TO_TYPE = buildConceptValueTypeMap();

    /**
     * Each alternative in the pattern has an entry here; enumconcept and stringconcept both map to
     * xsd:string.
     */
    private static Map<String,String> buildConceptValueTypeMap() {
        Map<String,String> m = new HashMap<String,String>();
        m.put("booleanconcept", XSD_BOOLEAN.toString());
        m.put("intconcept", XSD_NS+"int");
        m.put("floatconcept", XSD_NS+"float");
        m.put("stringconcept", XSD_STRING.toString());
        m.put("dateconcept", XSD_NS+"date");
        m.put("enumconcept", XSD_STRING.toString());
        return m;
    }

}
