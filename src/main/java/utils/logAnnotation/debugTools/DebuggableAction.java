package utils.logAnnotation.debugTools;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

/**
 * Turns on tracing for an annotated controller action when the request carries debug=true and a
 * requestId.
 */
public class DebuggableAction extends Action<Debuggable> {

	/**
	 * Intercepts a request to enable debugging based on request parameters.
	 *
	 * @param req The incoming HTTP request.
	 * @return CompletionStage containing the result.
	 */
	@Override
	public CompletionStage<Result> call(Http.Request req) {
		// The match ignores case, so "TRUE" also enables debugging. A missing value or any other
		// value skips it.
		if ("true".equalsIgnoreCase(req.getQueryString("debug"))) {
			String requestId = req.getQueryString("requestId");
			if (requestId == null || requestId.isEmpty()) {
				// Returns 400 without running the action.
				return CompletableFuture.completedFuture(Results.badRequest("Missing request ID when debug=true"));
			}
			DebugContext.enable(requestId);
		}
		try {
			// Clears on whichever thread completes the action's result.
			return delegate.call(req).thenApply(result -> {
				DebugContext.clear();
				return result;
			});
		} finally {
			// thenApply may run on another thread: clear the one that enabled debugging too
			DebugContext.clear();
		}
	}
}
