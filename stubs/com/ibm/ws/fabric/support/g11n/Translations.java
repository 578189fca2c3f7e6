// Stand-in for the outside globalization library: looks message patterns up in the registered bundles.
package com.ibm.ws.fabric.support.g11n;

import com.ibm.icu.util.ULocale;

import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Translations {
    private final List<String> _bundleNames;

    Translations(List<String> bundleNames) {
        _bundleNames = bundleNames;
    }

    public MLMessage getMLMessage(String key) {
        return new MLMessage(this, key);
    }

    /**
     * Returns the key's pattern from the first registered bundle that holds it, or null. A bundle
     * that is not on the class path holds nothing.
     */
    String patternFor(String key) {
        for (String baseName : _bundleNames) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(baseName, ULocale.getDefault().toLocale());
                if (bundle.containsKey(key)) {
                    return bundle.getString(key);
                }
            } catch (MissingResourceException e) {
                // not on the class path
            }
        }
        return null;
    }
}
