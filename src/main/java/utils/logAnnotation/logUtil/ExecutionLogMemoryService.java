/*
 * Keeps execution traces keyed by request ID: storeLog saves one, and getLog returns it rendered
 * as JSON.
 */
package utils.logAnnotation.logUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.ImplementedBy;

@ImplementedBy(ExecutionLogMemoryServiceImpl.class)
public interface ExecutionLogMemoryService {
    void storeLog(String requestId, ExecutionTrackerImpl.ExecutionTrace trace);

    JsonNode getLog(String requestId);
}
