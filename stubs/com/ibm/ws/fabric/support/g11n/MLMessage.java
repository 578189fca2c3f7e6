// Stand-in for the outside globalization library: a message key with its arguments, rendered on toString().
package com.ibm.ws.fabric.support.g11n;

import com.ibm.icu.text.MessageFormat;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.List;

public final class MLMessage {
    private final Translations _translations;
    private final String _key;
    private final List<Object> _arguments = new ArrayList<Object>();

    MLMessage(Translations translations, String key) {
        _translations = translations;
        _key = key;
    }

    public void addArgument(Object argument) {
        _arguments.add(argument);
    }

    public String toString() {
        String pattern = _translations.patternFor(_key);
        if (pattern == null) {
            return _key + " " + _arguments;
        }
        return new MessageFormat(pattern, ULocale.getDefault()).format(_arguments.toArray());
    }
}
