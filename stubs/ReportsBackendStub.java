// Stand-in for the reports backend, which can't be had here: a Play server that answers the three
// calls of DashboardService and ProductionIntegrationDataService from a small sample table it holds.
// Start it with ./sbt "Test/runMain ReportsBackendStub" (port 9100, as in application.conf).

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import play.Mode;
import play.libs.Json;
import play.mvc.Results;
import play.routing.RoutingDsl;
import play.server.Server;

public class ReportsBackendStub {

	/** One value of a metric of a factory on a date (yyyy-MM-dd). */
	record Row(String factoryId, String metric, String date, int value) {
	}

	static final List<Row> ROWS = List.of(
			new Row("F1", "production", "2026-12-01", 120), new Row("F1", "production", "2026-12-02", 95),
			new Row("F1", "production", "2026-12-03", 130), new Row("F1", "downtime", "2026-12-01", 15),
			new Row("F1", "downtime", "2026-12-02", 40), new Row("F2", "production", "2026-12-01", 80),
			new Row("F2", "production", "2026-12-02", 70), new Row("F2", "downtime", "2026-12-02", 25));

	public static void main(String[] args) {
		start(9100);
	}

	/** Starts the stand-in on the given port. */
	public static Server start(int port) {
		return Server.forRouter(Mode.TEST, port, components -> RoutingDsl.fromComponents(components)
				.POST("/api/v2/dashboard/metric_number")
				.routingTo(request -> Results.ok(Json.toJson(sum(request.body().asJson(), metric(request.body().asJson())))))
				.POST("/api/v2/dashboard/batch_metric_data")
				.routingTo(request -> Results.ok(Json.toJson(matching(request.body().asJson(), metric(request.body().asJson()))
						.stream().map(row -> Json.newObject().put("date", row.date()).put("value", row.value()))
						.collect(Collectors.toList()))))
				.POST("/ext/api/v1/production_data")
				.routingTo(request -> Results.ok(Json.newObject().put("factoryId", request.body().asJson().path("factoryId").asText())
						.put("actualQuantity", sum(request.body().asJson(), "production"))))
				.build());
	}

	private static String metric(JsonNode body) {
		return body.path("metric").asText();
	}

	/** The rows of the request's factory and the metric, dated within [fromDate, toDate], in date order. */
	private static List<Row> matching(JsonNode body, String metric) {
		String factoryId = body.path("factoryId").asText();
		String from = body.path("fromDate").asText(null);
		String to = body.path("toDate").asText(null);
		return ROWS.stream()
				.filter(row -> row.factoryId().equals(factoryId) && row.metric().equals(metric))
				.filter(row -> (from == null || row.date().compareTo(from) >= 0) && (to == null || row.date().compareTo(to) <= 0))
				.sorted(Comparator.comparing(Row::date)).collect(Collectors.toList());
	}

	private static int sum(JsonNode body, String metric) {
		return matching(body, metric).stream().mapToInt(Row::value).sum();
	}
}
