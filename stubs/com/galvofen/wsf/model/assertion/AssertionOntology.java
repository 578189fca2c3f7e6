// Stand-in for the outside repository model's assertion ontology names.
package com.galvofen.wsf.model.assertion;

import java.net.URI;

public interface AssertionOntology {
    interface Classes {
        URI CONTENT_BASED_ASSERTION_URI = URI.create("http://www.zalrodex.com/ontology/assertion#ContentBasedAssertion");
    }
}
