// Stand-in for the outside globalization library: NFKC case-folding through ICU.
package com.ibm.ws.fabric.support.g11n;

import com.ibm.icu.text.Normalizer2;

public final class TextNormalizer {
    private TextNormalizer() {
    }

    public static String normalize(String text) {
        return text == null ? null : Normalizer2.getNFKCCasefoldInstance().normalize(text);
    }
}
