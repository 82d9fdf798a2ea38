package utils.logAnnotation.debugTools;

/**
 * Per-thread debug state, set by DebuggableAction and read by TrackExecutionInterceptor. It is not
 * seen by code on other threads.
 */
public class DebugContext {
	/**
	 * Holds the request ID for the current request.
	 * This allows each thread to store a unique request ID.
	 */
	private static final ThreadLocal<String> currentRequestId = new ThreadLocal<>();

	/**
	 * Indicates whether debugging is enabled for the current request.
	 */
	private static final ThreadLocal<Boolean> isDebug = ThreadLocal.withInitial(() -> false);

	/**
	 * Enables debugging for the current request and stores the request ID.
	 *
	 * @param requestId The unique ID of the current request.
	 */
	public static void enable(String requestId) {
		currentRequestId.set(requestId);
		// isEnabled stays false until enable runs on this thread.
		isDebug.set(true);
	}

	/**
	 * Checks if debugging is enabled for the current request.
	 *
	 * @return True if debugging is enabled, otherwise false.
	 */
	public static boolean isEnabled() {
		return isDebug.get();
	}

	/**
	 * Retrieves the request ID of the current request.
	 *
	 * @return The request ID if set, otherwise null.
	 */
	public static String getRequestId() {
		return currentRequestId.get();
	}

	/**
	 * Clears debugging data for the current request.
	 * This should be called at the end of request processing to avoid memory leaks.
	 */
	public static void clear() {
		// After clear, isEnabled returns false and getRequestId returns null on this thread.
		currentRequestId.remove();
		isDebug.remove();
	}
}
