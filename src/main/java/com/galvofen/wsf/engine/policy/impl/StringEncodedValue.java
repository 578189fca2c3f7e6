package com.galvofen.wsf.engine.policy.impl;

import com.ibm.ws.fabric.engine.core.g11n.CoreGlobalization;

/**
 * A literal value kept in its text form.
 */
public final class StringEncodedValue {

    private final String _text;

    /**
     * @throws IllegalArgumentException when the text is null or empty.
     */
    public StringEncodedValue(String text) {
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException(
                    CoreGlobalization.getTranslations().getMLMessage("core.policy.empty-string-encoded-value").toString());
        }
        _text = text;
    }

    public String toString() {
        return _text;
    }
}
