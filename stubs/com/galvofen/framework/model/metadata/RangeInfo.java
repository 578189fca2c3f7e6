// Stand-in for the outside model framework's property range metadata.
package com.galvofen.framework.model.metadata;

import java.util.Set;

public class RangeInfo {
    private final Set _types;
    private final boolean _instanceRange;

    RangeInfo(Set types, boolean instanceRange) {
        _types = types;
        _instanceRange = instanceRange;
    }

    public boolean isInstanceRange() {
        return _instanceRange;
    }

    public Set getTypes() {
        return _types;
    }
}
