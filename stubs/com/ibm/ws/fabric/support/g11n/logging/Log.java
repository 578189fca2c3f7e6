// Stand-in for the outside globalization library's log type.
package com.ibm.ws.fabric.support.g11n.logging;

public interface Log extends org.apache.commons.logging.Log {
}
