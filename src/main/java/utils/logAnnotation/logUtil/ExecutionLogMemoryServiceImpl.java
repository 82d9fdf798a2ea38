package utils.logAnnotation.logUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-memory trace store keyed by request ID. It holds no more than noOfRequests traces.
 */
@Singleton
class ExecutionLogMemoryServiceImpl implements ExecutionLogMemoryService {
	private final ConcurrentMap<String, ExecutionTrackerImpl.ExecutionTrace> logStorage = new ConcurrentHashMap<>();
	private static final Logger logger = LoggerFactory.getLogger(ExecutionLogMemoryServiceImpl.class);
	/**
	 * This single thread runs every delayed removal scheduled by getLog.
	 */
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	
	private static int noOfRequests = 1;

	/**
	 * Stores an execution log for a given request ID.
	 *
	 * @param requestId Unique identifier for the request.
	 * @param trace     ExecutionTrace object containing log details.
	 */
	@Override
	public void storeLog(String requestId, ExecutionTrackerImpl.ExecutionTrace trace) {
		logger.debug("Storing execution log for requestId: {}, Trace: {}", requestId, trace);
		// With noOfRequests at 1, storing any trace drops every earlier one. Only the most recent
		// request's trace can be fetched.
		if(logStorage.size() >= noOfRequests) {
			logStorage.clear();
		}
		logStorage.put(requestId, trace);
	}

	/**
	 * Retrieves the execution log for a specific request ID.
	 * The log is automatically removed from storage 10 minutes after retrieval.
	 *
	 * @param requestId Unique identifier for the request.
	 * @return JsonNode representation of the execution trace or null if not found.
	 */
	@Override
	public JsonNode getLog(String requestId) {
		logger.debug("Retrieving execution log for requestId: {}", requestId);
		ExecutionTrackerImpl.ExecutionTrace trace = logStorage.get(requestId);

		// Schedule a task to remove the log after 10 minutes
		scheduler.schedule(() -> {
			synchronized (this) {
				logger.debug("Clearing logStorage 10 minutes after retrieval for requestId: {}", requestId);
				logStorage.remove(requestId);
			}
		}, 10, TimeUnit.MINUTES);

		// The JSON is built at read time, so results recorded after the trace was stored still
		// show up.
		return trace != null ? trace.toJson() : null;
	}
}
