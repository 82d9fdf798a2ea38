/*
 * Checks the three forwarding endpoints end to end: each test posts JSON through the application,
 * which calls ReportsBackendStub on the configured port, and compares the parsed answer with
 * figures from the stub's sample rows.
 */
import static org.junit.Assert.assertEquals;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;
import play.mvc.Result;
import play.server.Server;
import play.test.WithApplication;

import util.Configurations;

public class ReportsBackendCallsTest extends WithApplication {

	private static Server backend;

	@BeforeClass
	public static void startBackend() {
		backend = ReportsBackendStub.start(URI.create(Configurations.getString("n-reports-backend-service-url")).getPort());
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	/**
	 * The 200 status is asserted before parsing, so a failing call shows up as a status mismatch.
	 */
	private JsonNode post(String uri, String body) {
		Result result = route(app, fakeRequest(POST, uri).bodyJson(Json.parse(body)));
		assertEquals(200, result.status());
		return Json.parse(contentAsString(result));
	}

	@Test
	public void metricNumberIsTheSumOfTheMatchingRows() {
		// F1 production on 2026-12-02 and 2026-12-03 gives 95 + 130 = 225, and the 2026-12-01 row
		// falls outside the range.
		assertEquals(Json.parse("225"), post("/dashboard/metric_number",
				"{\"factoryId\":\"F1\",\"metric\":\"production\",\"fromDate\":\"2026-12-02\",\"toDate\":\"2026-12-03\"}"));
	}

	@Test
	public void batchMetricDataIsTheMatchingRowsInDateOrder() {
		// With no dates given, the stub applies no bounds and returns both F1 downtime rows sorted
		// by date.
		assertEquals(Json.parse("[{\"date\":\"2026-12-01\",\"value\":15},{\"date\":\"2026-12-02\",\"value\":40}]"),
				post("/dashboard/batch_metric_data", "{\"factoryId\":\"F1\",\"metric\":\"downtime\"}"));
	}

	@Test
	public void productionDataIsTheProductionSumOfTheFactory() {
		// Only F2 production on 2026-12-01 matches, giving 80, since the 2026-12-02 row lies after
		// toDate.
		assertEquals(Json.parse("{\"factoryId\":\"F2\",\"actualQuantity\":80}"), post("/production_integration/production_data",
				"{\"factoryId\":\"F2\",\"fromDate\":\"2026-12-01\",\"toDate\":\"2026-12-01\"}"));
	}
}
