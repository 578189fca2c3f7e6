/*
 * Creates invocation reports stamped with a random session id and, on submission, puts the
 * report's fields into one translated message logged at info level. Arguments are added in the
 * order the test's expected text shows: session, context, endpoint, sent time, response time,
 * error.
 */
package com.ibm.ws.fabric.engine.core.host;

import com.ibm.ws.fabric.engine.core.g11n.CoreGlobalization;
import com.ibm.ws.fabric.support.g11n.MLMessage;
import com.ibm.ws.fabric.support.g11n.Translations;

import java.util.UUID;

import org.apache.commons.logging.Log;

/**
 * Hands out invocation reports and publishes the submitted ones to management through the core
 * log.
 */
public class InvocationReporterImpl implements InvocationReporter {

    private static final Translations TLNS = CoreGlobalization.getTranslations();
    private static final Log LOG = CoreGlobalization.getLog(InvocationReporterImpl.class);

    /** {@inheritDoc} */
    public InvocationReport createReport() {
        InvocationReport report = new Report();
        // A random UUID per report, so two reports from one reporter get different ids.
        report.setSessionId(UUID.randomUUID().toString());
        return report;
    }

    /** {@inheritDoc} */
    public void submitReport(InvocationReport report) {
        String error = report.getInnermostErrorMessage();
        MLMessage msg = TLNS.getMLMessage("core.host.invocation-report");
        msg.addArgument(report.getSessionId());
        msg.addArgument(report.getContextIdentifier());
        msg.addArgument(report.getEndpointId());
        msg.addArgument(new Long(report.getInvocationTime()));
        msg.addArgument(new Long(report.getResponseTime()));
        // A null error message is passed as empty text.
        msg.addArgument(error == null ? "" : error);
        LOG.info(msg);
    }

    /**
     * Concrete subclass with no additions, instantiated by createReport.
     */
    private static final class Report extends InvocationReport {
    }
}
