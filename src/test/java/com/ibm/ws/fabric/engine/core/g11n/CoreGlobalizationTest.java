/*
 * Checks that a core message renders with its argument, and that normalize folds full-width
 * letters, lower-cases the text and turns ß into ss.
 */
package com.ibm.ws.fabric.engine.core.g11n;

import static org.junit.Assert.assertEquals;

import com.ibm.ws.fabric.support.g11n.MLMessage;

import org.junit.Test;

public class CoreGlobalizationTest {

    @Test
    public void rendersEngineMessagesAndNormalisesText() {
        MLMessage msg = CoreGlobalization.getTranslations().getMLMessage("core.mediation.endpoint-inactive");
        msg.addArgument("quote-a");
        assertEquals("Endpoint quote-a is not active.", msg.toString());
        assertEquals("quote strasse", CoreGlobalization.normalize("ＱＵＯＴＥ Straße"));
    }
}
