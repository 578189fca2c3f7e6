package com.ibm.ws.fabric.engine.core.host;

/**  An interface that provides the capibility for a service invoker to
 * report invocation information and statistics to the service engine.
 */
public interface InvocationReporter {

    /**
     * Returns an InvocationReport instance that is prepared with the base information
     * such as the session ID etc.  The uses is to complete every aspect of the report and
     * then submit it back to the engine.
     */
    public InvocationReport createReport();

    /**
     * Submits an InvocationReport back to the Engine so that it can be
     * published to the management aspects of fabric.
     */
    public void submitReport(InvocationReport report);
}
