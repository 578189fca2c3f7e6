/*
 * Tests InvocationReporterImpl by adding a java.util.logging handler that captures each record's
 * message from the class's logger, then checks session ids, the published text, and how
 * InvocationReport finds the innermost error message and sets its error flag.
 */
package com.ibm.ws.fabric.engine.core.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galvofen.wsf.engine.context.impl.ContextImpl;
import com.galvofen.wsf.engine.mediation.impl.EndpointImplRegistry;
import com.galvofen.wsf.model.service.ServiceEndpoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class InvocationReporterImplTest {

    private static final Logger LOGGER = Logger.getLogger(InvocationReporterImpl.class.getName());

    @Test
    public void submittedReportIsPublishedToTheLog() {
        final List<String> logged = new ArrayList<String>();
        // Keeps only each record's message; flush and close do nothing.
        LOGGER.addHandler(new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        InvocationReporter reporter = new InvocationReporterImpl();
        InvocationReport report = reporter.createReport();
        // Each createReport call makes a new random session id.
        assertNotEquals(report.getSessionId(), reporter.createReport().getSessionId());
        report.setContext(new ContextImpl("ctx-1"));
        report.setEndpoint(new EndpointImplRegistry().register(new ServiceEndpoint("ep-1", null, null, true, 0, 24)));
        report.setInvocationTime(1000L);
        report.setResponseTime(25L);
        // The outer message is empty, so the cause's message, refused, ends the logged line.
        report.setErrorStack(new RuntimeException("", new IOException("refused")));
        reporter.submitReport(report);
        // Fields appear in the order submitReport adds them: session, context, endpoint, sent
        // time, response time, error.
        assertEquals("Invocation " + report.getSessionId()
                + ": context ctx-1, endpoint ep-1, sent at 1000, response after 25 ms. refused", logged.get(0));
    }

    @Test
    public void innermostMessageFallbackAndErrorFlag() {
        InvocationReport report = new InvocationReporterImpl().createReport();
        // Passes an empty and a null message to reach the innermost cause's message, inner.
        report.setErrorStack(new Exception("", new Exception(null, new IOException("inner"))));
        assertEquals("inner", report.getInnermostErrorMessage());
        assertTrue(report.isError());
        // When no level has a message, the innermost exception's class name is used.
        report.setErrorStack(new Exception(null, new IllegalStateException()));
        assertEquals("java.lang.IllegalStateException", report.getInnermostErrorMessage());
        assertTrue(report.isError());
        // An error message set on its own also marks the report as an error.
        report.setErrorMessage("timed out");
        assertTrue(report.isError());
    }
}
