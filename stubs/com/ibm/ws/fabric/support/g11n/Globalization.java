// Stand-in for the outside globalization library: keeps the registered bundle names.
package com.ibm.ws.fabric.support.g11n;

import java.util.ArrayList;
import java.util.List;

public final class Globalization {
    private final List<String> _bundleNames = new ArrayList<String>();

    private Globalization() {
    }

    public static Globalization newInstance() {
        return new Globalization();
    }

    public void registerTranslationBundle(String baseName) {
        _bundleNames.add(baseName);
    }

    public Translations getTranslations() {
        return new Translations(_bundleNames);
    }
}
