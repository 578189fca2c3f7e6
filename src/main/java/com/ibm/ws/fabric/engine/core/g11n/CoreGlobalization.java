package com.ibm.ws.fabric.engine.core.g11n;

import com.ibm.icu.util.ULocale;
import com.ibm.ws.fabric.support.g11n.Globalization;
import com.ibm.ws.fabric.support.g11n.TextNormalizer;
import com.ibm.ws.fabric.support.g11n.Translations;
import com.ibm.ws.fabric.support.g11n.logging.Log;
import com.ibm.ws.fabric.support.g11n.logging.LogFactory;

/**
 * Developer entry point for retrieving globalization
 * infrastructure.
 */
public final class CoreGlobalization {
    private static final Globalization G11N;
    private static final Translations TLNS;

    static {
        // Both bundles are registered before TLNS is taken. Every Log from getLog then shares this
        // one Translations object.
        G11N = Globalization.newInstance();
        G11N.registerTranslationBundle("com.ibm.ws.fabric.engine.api.g11n.engineapi");
        G11N.registerTranslationBundle("com.ibm.ws.fabric.engine.core.g11n.enginemsgs");
        TLNS = G11N.getTranslations();
    }

    private CoreGlobalization() {
        // don't construct
    }

    /**
     * Returns the {@link ULocale} mandated for all server operations.
     */
    public static ULocale getServerLocale() {
        // This is read on every call and not cached, so it follows any later change to the JVM
        // default locale.
        return ULocale.getDefault();
    }

    /**
     * Returns the {@link Translations} lookup object for use in this module.
     */
    public static Translations getTranslations() {
        return TLNS;
    }

    /**
     * Returns a {@link Log log} to use for all logging output.
     */
    public static Log getLog(Class clazz) {
        // Each log is bound to TLNS, so message keys resolve against the two bundles registered
        // above.
        return LogFactory.getLog(clazz, TLNS);
    }

    /**
     * Prepares string for comparison and indexing.
     */
    public static String normalize(String string){
        return TextNormalizer.normalize(string);
    }

}
