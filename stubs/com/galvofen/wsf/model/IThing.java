// Stand-in for the outside repository model: anything with an id and a declared type.
package com.galvofen.wsf.model;

import java.net.URI;

public interface IThing {
    String getId();

    URI getDeclaredType();
}
