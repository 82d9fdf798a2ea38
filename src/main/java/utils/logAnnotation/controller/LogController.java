package utils.logAnnotation.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.mvc.Controller;
import play.mvc.Result;

import utils.logAnnotation.logUtil.ExecutionLogMemoryService;

/**
 * Serves the execution traces stored by ExecutionLogMemoryService, looked up by the request ID
 * used with debug=true.
 */
public class LogController extends Controller {
	private static final Logger log = LoggerFactory.getLogger(LogController.class);

	private final ExecutionLogMemoryService executionLogMemoryService;

	@Inject
	public LogController(ExecutionLogMemoryService executionLogMemoryService) {
		this.executionLogMemoryService = executionLogMemoryService;
	}

	/**
	 * Fetches debug logs for a specific request ID.
	 * 
	 * @param requestId Unique identifier for the request.
	 * @return Result containing debug logs or an error message.
	 */
	public Result getDebugLogs(String requestId) throws RuntimeException {
		return getLogsForRequest("getDebugLogs", requestId);
	}

	/**
	 * Retrieves logs for a given request ID.
	 * 
	 * @param methodName Name of the calling method.
	 * @param requestId  Unique identifier for the request.
	 * @return Result containing logs or an error message.
	 */
	private Result getLogsForRequest(String methodName, String requestId) {
		try {
			// Every lookup, found or not, schedules the entry's removal ten minutes later.
			JsonNode logs = executionLogMemoryService.getLog(requestId);
			if (Objects.isNull(logs)) {
				// A missing trace is still a 200, with a plain-text body instead of JSON.
				return ok("No Logs Found");
			}
			return ok(logs);
		} catch (Exception e) {
			e.printStackTrace();
			return internalServerError("Request processing failed with exception");
		}
	}
}
