// Stand-in for the outside repository model's core ontology names.
package com.galvofen.wsf.model.core;

import java.net.URI;

public interface CoreOntology {
    interface Annotations {
        URI ASSERTION_TYPE_URI = URI.create("http://www.zalrodex.com/ontology/core#assertionType");
    }
}
