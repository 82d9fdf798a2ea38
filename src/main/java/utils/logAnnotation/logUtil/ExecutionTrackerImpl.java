/*
 * Builds a per-thread call tree for one request and renders it as JSON. ExecutionTracker keeps the
 * active ExecutionTrace and the current ExecutionNode in thread-locals. startTrace creates the
 * root, and each track call hangs a child under the current node, runs the action, records its
 * result, time or failure, then restores the parent. startTrace must come first, or track runs the
 * action untracked. clearTrace ends the thread's trace, and ExecutionTrace.toJson walks the tree
 * from the root.
 */
package utils.logAnnotation.logUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.aopalliance.intercept.MethodInvocation;

public interface ExecutionTrackerImpl {

	/**
	 * Formats a millisecond span. Under 1000 it stays in ms, so 999 gives "999ms"; otherwise it
	 * becomes seconds with three decimals, so 1500 gives "1.500s", using the default locale's
	 * decimal sign.
	 */
	static String timeFormatter(long milSec) {
		if (milSec < 1000) {
			return milSec + "ms";
		} else {
			return String.format("%.3f", milSec / 1000.0) + "s";
		}
	}

	/**
	 * Tracks execution flow during a request using ThreadLocal storage. Supports
	 * nested method calls.
	 */
	class ExecutionTracker {
		/**
		 * Each thread sees its own trace and current node, so concurrent requests on separate
		 * threads build separate trees.
		 */
		private static final ThreadLocal<ExecutionTrace> currentTrace = new ThreadLocal<>();
		private static final ThreadLocal<ExecutionNode> currentNode = new ThreadLocal<>();

		/**
		 * Starts a new execution trace for the request.
		 *
		 * @param requestId Unique request ID.
		 * @param rootName  Name of the root execution node.
		 * @return The new execution trace.
		 */
		public static ExecutionTrace startTrace(String requestId, String rootName) {
			// Replaces any trace already set on this thread, and the root node becomes the current
			// node so later track calls nest under it.
			ExecutionTrace trace = new ExecutionTrace(requestId);
			currentTrace.set(trace);
			ExecutionNode root = new ExecutionNode(rootName, null);
			trace.setRoot(root);
			currentNode.set(root);
			return trace;
		}

		/**
		 * Retrieves the current execution trace.
		 *
		 * @return The trace or null if not started.
		 */
		public static ExecutionTrace getTrace() {
			return currentTrace.get();
		}

		/**
		 * Clears execution trace after the request is complete.
		 */
		public static void clearTrace() {
			currentTrace.remove();
			currentNode.remove();
		}

		/**
		 * Runs the action as a new execution node under the current one.
		 */
		public static <T> T track(String name, Method method, MethodInvocation invocation, TrackExecution annotation,
				Supplier<T> action) {
			ExecutionTrace trace = getTrace();
			// With no startTrace on this thread nothing is recorded, and the action's result or
			// exception passes straight through.
			if (trace == null) {
				return action.get(); // No active trace, proceed normally
			}

			ExecutionNode parentNode = currentNode.get();
			ExecutionNode newNode = new ExecutionNode(name, parentNode);

			if (parentNode != null) {
				parentNode.addChild(newNode);
			} else {
				trace.setRoot(newNode);
			}

			// Calls made inside the action now nest under this node until the finally block
			// restores the parent.
			currentNode.set(newNode);
			if (annotation.trackArgs()) {
				newNode.setArguments(getParameterMap(method, invocation.getArguments()));
			}

			try {
				T result = action.get();
				// For an asynchronous result, the result, time or failure is recorded when the
				// stage completes, possibly on another thread. The captured newNode keeps these on
				// the right node after the current node has moved on.
				if (result instanceof CompletionStage) {
					((CompletionStage<?>) result).whenComplete((res, ex) -> {
						if (ex != null) {
							newNode.recordFailure(ex);
						} else {
							if (annotation.trackResult()) {
								newNode.recordResult(res);
							}
							if (annotation.trackTime()) {
								newNode.recordTime();
							}
						}
					});
				} else {
					if (annotation.trackResult()) {
						newNode.recordResult(result);
					}
					if (annotation.trackTime()) {
						newNode.recordTime();
					}
				}

				return result;
			} catch (Throwable e) {
				newNode.recordFailure(e);
				throw e;
			} finally {
				// The parent is restored on success and failure alike, so a sibling call after
				// this one attaches to the same parent.
				currentNode.set(parentNode);
			}
		}

		/**
		 * Pairs parameters with arguments by position in declaration order. Names come from
		 * reflection and may be synthetic, such as arg0.
		 */
		private static Map<String, Object> getParameterMap(Method method, Object[] arguments) {
			Parameter[] parameters = method.getParameters();
			Map<String, Object> paramMap = new LinkedHashMap<>();
			for (int i = 0; i < parameters.length; i++) {
				paramMap.put(parameters[i].getName(), arguments[i]);
			}
			return paramMap;
		}
	}

	/**
	 * Represents a single execution node in the trace.
	 */
	class ExecutionNode {
		private final String name;
		private final long startTimeMs = System.currentTimeMillis();
		private String duration;
		private Map<String, Object> arguments;
		private Object result;
		private Throwable error;
		private final ExecutionNode parent;

		private final List<ExecutionNode> children = new ArrayList<>();

		public ExecutionNode(String name, ExecutionNode parent) {
			this.name = name;
			this.parent = parent;
		}

		public void addChild(ExecutionNode child) {
			children.add(child);
		}

		/**
		 * Example: a node created at 10000 ms and timed at 11250 ms gets duration "1.250s".
		 */
		public void recordTime() {
			long endTime = System.currentTimeMillis();
			duration = timeFormatter(endTime - startTimeMs);
		}

		public void recordResult(Object result) {
			this.result = result;
		}

		/**
		 * Sets the duration whatever the trackTime flag says, so failed nodes always show how long
		 * they ran.
		 */
		public void recordFailure(Throwable error) {
			long endTime = System.currentTimeMillis();
			duration = timeFormatter(endTime - startTimeMs);
			this.error = error;
		}

		/**
		 * Omits any unset field. Arguments and result go through the mapper's valueToTree, and
		 * children are rendered recursively in call order.
		 */
		public ObjectNode toJson(ObjectMapper mapper) {
			ObjectNode node = mapper.createObjectNode();
			node.put("name", name);
			if (duration != null) {
				node.put("duration", duration);
			}
			if (arguments != null) {
				node.set("arguments", mapper.valueToTree(arguments));
			}
			if (result != null) {
				node.set("result", mapper.valueToTree(result));
			}
			if (error != null) {
				node.put("error", error.toString());
			}
			if (!children.isEmpty()) {
				node.set("children", mapper.valueToTree(
						children.stream().map(child -> child.toJson(mapper)).collect(Collectors.toList())));
			}
			return node;
		}

		public String getName() {
			return name;
		}

		public long getStartTimeMs() {
			return startTimeMs;
		}

		public String getDuration() {
			return duration;
		}

		public Map<String, Object> getArguments() {
			return arguments;
		}

		public Object getResult() {
			return result;
		}

		public Throwable getError() {
			return error;
		}

		public ExecutionNode getParent() {
			return parent;
		}

		public List<ExecutionNode> getChildren() {
			return children;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public void setArguments(Map<String, Object> arguments) {
			this.arguments = arguments;
		}

		public void setResult(Object result) {
			this.result = result;
		}

		public void setError(Throwable error) {
			this.error = error;
		}

	}

	/**
	 * Stores execution trace details for a request.
	 */
	class ExecutionTrace {
		private final String requestId;
		private ExecutionNode root;
		private final long startTime = System.currentTimeMillis();
		/**
		 * -1 means not yet ended, and toJson then measures up to the current time.
		 */
		private long endTime = -1;

		public ExecutionTrace(String requestId) {
			this.requestId = requestId;
		}

		public void setRoot(ExecutionNode root) {
			this.root = root;
		}

		public ExecutionNode getRoot() {
			return root;
		}

		public void markEndTime() {
			if (endTime == -1) {
				endTime = System.currentTimeMillis();
			}
		}

		public JsonNode toJson() {
			// Empty-bean failure is turned off, so results or arguments with no serializable
			// properties render as {} rather than throwing.
			ObjectMapper mapper = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
			ObjectNode node = mapper.createObjectNode();
			node.put("requestId", requestId);
			node.put("duration", timeFormatter(((endTime != -1) ? endTime : System.currentTimeMillis()) - startTime));
			if (root != null) {
				node.set("executionTree", root.toJson(mapper));
			}
			return node;
		}

	}

}
