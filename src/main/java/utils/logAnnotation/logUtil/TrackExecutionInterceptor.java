package utils.logAnnotation.logUtil;

import com.google.inject.Provider;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletionStage;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

import utils.logAnnotation.debugTools.DebugContext;

/**
 * The first traced method on a thread becomes the root and owns storing and clearing the trace.
 * Traced methods that it calls become nested nodes.
 */
public class TrackExecutionInterceptor implements MethodInterceptor {

	private final Provider<ExecutionLogMemoryService> serviceProvider;

	/**
	 * Constructor to inject the service provider.
	 *
	 * @param serviceProvider Provides access to the logging service.
	 */
	public TrackExecutionInterceptor(Provider<ExecutionLogMemoryService> serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	/**
	 * Intercepts method calls annotated with @TrackExecution.
	 *
	 * @param invocation The method being intercepted.
	 * @return The result of the method execution.
	 * @throws Throwable If method execution fails.
	 */
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {

		Method method = invocation.getMethod();
		TrackExecution annotation = method.getAnnotation(TrackExecution.class);
		if (annotation == null) {
			return invocation.proceed(); // No tracking, execute normally
		}

		// Untraced unless DebuggableAction enabled debugging on this thread.
		if (!DebugContext.isEnabled()) {
			return invocation.proceed(); // Skip tracking if debugging is disabled
		}

		String requestId = DebugContext.getRequestId();
		ExecutionTrackerImpl.ExecutionTrace trace = ExecutionTrackerImpl.ExecutionTracker.getTrace();
		// Any trace left on this thread makes this call nested rather than a new root.
		boolean isRootMethod = trace == null; // Check if this is the root method

		// Start a new trace if it's the root method
		String nodeName = getMethodName(method, annotation);
		Object result = null;
		if (isRootMethod) {
			trace = ExecutionTrackerImpl.ExecutionTracker.startTrace(requestId, nodeName);
			ExecutionTrackerImpl.ExecutionNode rootNode = trace.getRoot();

			if (annotation.trackArgs()) {
				rootNode.setArguments(getParameterMap(method, invocation.getArguments()));
			}
			try {
				result = invocation.proceed();
			} catch (Throwable e) {
				rootNode.recordFailure(e);
				trace.markEndTime();
				serviceProvider.get().storeLog(requestId, trace);
				ExecutionTrackerImpl.ExecutionTracker.clearTrace();
				throw e;
			}
		} else {
			result = ExecutionTrackerImpl.ExecutionTracker.track(nodeName, method, invocation, annotation, () -> {
				try {
					
					return invocation.proceed();
				} catch (Throwable e) {
					// A nested call's checked exception reaches its caller wrapped in
					// RuntimeException, and the node records the wrapper.
					throw new RuntimeException(e);
				}
			});
			return result; // what follows writes onto the root node
		}

		// If the result is a CompletionStage, ensure trace is finalized after
		// completion
		if (result instanceof CompletionStage) {
			ExecutionTrackerImpl.ExecutionTrace finalTrace = trace;

			((CompletionStage<?>) result).whenComplete((res, ex) -> {
				ExecutionTrackerImpl.ExecutionNode rootNode = finalTrace.getRoot();
				if (ex != null) {
					rootNode.recordFailure(ex);
				} else {
					if (annotation.trackArgs()) {
						rootNode.setArguments(getParameterMap(method, invocation.getArguments()));
					}
					if (annotation.trackResult()) {
						rootNode.recordResult(res);
					}
					if (annotation.trackTime()) {
						rootNode.recordTime();
					}
				}
				// Store log after async completion if root method
				if (isRootMethod) {
					finalTrace.markEndTime();
					serviceProvider.get().storeLog(requestId, finalTrace);
					if (ExecutionTrackerImpl.ExecutionTracker.getTrace() == finalTrace) { // not another request's trace on this thread
						ExecutionTrackerImpl.ExecutionTracker.clearTrace();
					}
				}
			});

		}else {
			if (annotation.trackArgs()) {
				trace.getRoot().setArguments(getParameterMap(method, invocation.getArguments()));
			}
			if (annotation.trackResult()) {
				trace.getRoot().recordResult(result);
			}
			if (annotation.trackTime()) {
				trace.getRoot().recordTime();
			}
		}

		if (isRootMethod) {
			if (!(result instanceof CompletionStage)) { // a CompletionStage's log is stored when it completes
				trace.markEndTime();
				serviceProvider.get().storeLog(requestId, trace);
			}
			// Cleared right away even for async results, so traced calls made later on this thread
			// start a new trace.
			ExecutionTrackerImpl.ExecutionTracker.clearTrace();
		} 
		return result;
	}

    /**
     * Determines the method name for logging. Uses the annotation's "name" field if provided, otherwise defaults
     * to "ClassName.methodName".
     *
     * @param method The method being executed.
     * @param annotation The @TrackExecution annotation containing custom name (if any).
     * @return The method name as a String.
     */
    private String getMethodName(Method method, TrackExecution annotation) {
        return annotation.name().isEmpty()
                ? method.getDeclaringClass().getSimpleName() + "." + method.getName()
                : annotation.name();
    }

    /**
     * Converts method arguments into a structured map with parameter names as keys.
     *
     * @param method The method whose parameters are being tracked.
     * @param arguments The arguments passed during method execution.
     * @return A map of parameter names and their corresponding values.
     */
    private Map<String, Object> getParameterMap(Method method, Object[] arguments) {
        Parameter[] parameters = method.getParameters();
        Map<String, Object> paramMap = new LinkedHashMap<>();
        for (int i = 0; i < parameters.length; i++) {
            // Keys follow parameter order, and insertion order is kept in the JSON.
            paramMap.put(parameters[i].getName(), arguments[i]);
        }
        return paramMap;
    }
}
