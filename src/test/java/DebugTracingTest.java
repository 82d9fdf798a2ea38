/*
 * Runs the application against ReportsBackendStub on the configured backend port, sends debug
 * requests to /dashboard/metric_number and reads the stored execution tree back from
 * /debug/logs/{requestId}. The tests cover the tree's shape, the refusal of debug mode without an
 * ID, the clearing of per-thread context, the recording of failures, the storing of async roots
 * once they complete, and the rule that only the latest debugged request is kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;

import controllers.DashboardController;

import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.server.Server;
import play.test.WithApplication;

import util.Configurations;
import utils.logAnnotation.debugTools.DebugContext;
import utils.logAnnotation.debugTools.DebuggableAction;
import utils.logAnnotation.logUtil.ExecutionTrackerImpl;
import utils.logAnnotation.logUtil.TrackExecution;

public class DebugTracingTest extends WithApplication {

	/**
	 * The port comes from the configured URL, so the stub listens where the service sends its
	 * calls.
	 */
	private static final int BACKEND_PORT = URI.create(Configurations.getString("n-reports-backend-service-url")).getPort();

	private static Server backend;

	@BeforeClass
	public static void startBackend() {
		backend = ReportsBackendStub.start(BACKEND_PORT);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	private Result metricNumber(String query, String factoryId) {
		// The body has no fromDate, so the stub applies only the upper bound: F1 production up to
		// 2026-12-02 is 120 + 95 = 215.
		return route(app, fakeRequest(POST, "/dashboard/metric_number" + query)
				.bodyJson(Json.parse("{\"factoryId\":\"" + factoryId + "\",\"metric\":\"production\",\"toDate\":\"2026-12-02\"}")));
	}

	private String logs(String requestId) throws InterruptedException {
		Thread.sleep(200); // the root node is completed just after the answer is sent
		return contentAsString(route(app, fakeRequest(GET, "/debug/logs/" + requestId)));
	}

	@Test
	public void debuggedRequestRecordsControllerThenService() throws Exception {
		assertEquals("215", contentAsString(metricNumber("?debug=true&requestId=r1", "F1")));
		JsonNode root = Json.parse(logs("r1")).get("executionTree");
		assertEquals("DashboardController.getMetricData", root.get("name").asText());
		assertTrue(root.get("arguments").has("request"));
		assertTrue(root.has("result") && root.get("duration").asText().endsWith("ms"));
		// The service call is recorded as a child nested under the controller's root node.
		JsonNode service = root.get("children").get(0);
		assertEquals("DashboardServiceImpl.getMetricData", service.get("name").asText());
		// Arguments are keyed by parameter name and hold the serialized DTO.
		assertEquals("F1", service.get("arguments").get("requestDto").get("factoryId").asText());
		assertEquals(215, service.get("result").asInt());
		assertTrue(service.get("duration").asText().endsWith("ms"));
	}

	@Test
	public void debugWithoutRequestIdIsRefused() {
		Result result = metricNumber("?debug=true", "F1");
		assertEquals(400, result.status());
		assertEquals("Missing request ID when debug=true", contentAsString(result));
	}

	@Test
	public void debugContextDoesNotOutliveItsRequest() throws Exception {
		metricNumber("?debug=true&requestId=d1", "F1");
		// A request without debug in between must not overwrite or drop d1's stored trace.
		metricNumber("", "NODEBUG");
		assertEquals("F1", Json.parse(logs("d1")).findValue("requestDto").get("factoryId").asText());

		DebuggableAction action = new DebuggableAction();
		// The delegate's future never completes, so action.call returns while the work is still
		// pending, and the context must already be gone from the calling thread.
		action.delegate = new Action.Simple() {
			@Override
			public CompletionStage<Result> call(Http.Request request) {
				return new CompletableFuture<>(); // completes later, on another thread
			}
		};
		action.call(fakeRequest(GET, "/?debug=true&requestId=t1").build());
		assertFalse(DebugContext.isEnabled());
		assertNull(DebugContext.getRequestId());
	}

	@Test
	public void failureShowsOnEveryNodeAndRootKeepsItsArguments() throws Exception {
		// With the backend down the service call fails; it is restarted in finally so that later
		// tests still have it even if the assertion fails.
		backend.stop();
		try {
			assertThrows(RuntimeException.class, () -> metricNumber("?debug=true&requestId=down", "F1"));
		} finally {
			backend = ReportsBackendStub.start(BACKEND_PORT);
		}
		JsonNode root = Json.parse(logs("down")).get("executionTree");
		assertTrue(root.has("error") && root.get("children").get(0).has("error"));
		assertTrue(root.get("arguments").has("request"));
		// The root keeps only the controller's own parameters, while requestDto stays on the child
		// node.
		assertFalse(root.get("arguments").has("requestDto"));
	}

	@Test
	public void failingRootIsStoredAndLeavesNoStaleTrace() throws Exception {
		DashboardController controller = app.injector().instanceOf(DashboardController.class);
		// Enabling the context by hand and calling the controller directly bypasses the action,
		// and the body [1] cannot bind to the DTO, so the root throws before the service is
		// reached.
		DebugContext.enable("bad");
		assertThrows(RuntimeException.class,
				() -> controller.getMetricData(fakeRequest(POST, "/").bodyJson(Json.parse("[1]")).build()));
		DebugContext.clear();
		assertNull(ExecutionTrackerImpl.ExecutionTracker.getTrace());
		assertTrue(Json.parse(logs("bad")).get("executionTree").has("error"));
	}

	public static class PendingCall {
		final CompletableFuture<String> answer = new CompletableFuture<>();

		@TrackExecution
		public CompletionStage<String> call() {
			return answer;
		}
	}

	@Test
	public void asyncRootIsStoredWhenItCompletesAndClearsOnlyItsOwnTrace() throws Exception {
		// Taken from the injector rather than created with new, as the controller above is.
		PendingCall pending = app.injector().instanceOf(PendingCall.class);
		DebugContext.enable("late");
		pending.call();
		DebugContext.clear();
		// While the future is pending, nothing is stored for late.
		assertEquals("No Logs Found", logs("late"));
		ExecutionTrackerImpl.ExecutionTrace other = ExecutionTrackerImpl.ExecutionTracker.startTrace("other", "Other.run");
		// Completion runs the callbacks on this thread, where the trace other is active; storing
		// late must neither replace nor clear it.
		pending.answer.complete("done"); // on a thread that runs another request's trace
		assertEquals(other, ExecutionTrackerImpl.ExecutionTracker.getTrace());
		ExecutionTrackerImpl.ExecutionTracker.clearTrace();
		assertEquals("done", Json.parse(logs("late")).get("executionTree").get("result").asText());
	}

	@Test
	public void onlyTheLatestDebuggedRequestIsKept() throws Exception {
		metricNumber("?debug=true&requestId=first", "F1");
		// The second debugged request replaces the first in the store.
		metricNumber("?debug=true&requestId=second", "F2");
		assertEquals("No Logs Found", logs("first"));
		assertTrue(logs("second").contains("F2"));
	}

	@Test
	public void timeFormatterSwitchesToSecondsAt1000ms() {
		// 999 stays in milliseconds, while 1000 switches to seconds with three decimals.
		assertEquals("999ms", ExecutionTrackerImpl.timeFormatter(999));
		assertEquals("1.000s", ExecutionTrackerImpl.timeFormatter(1000));
	}
}
