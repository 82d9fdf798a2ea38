/*
 * Sends the dashboard request DTO as a JSON POST to the configured reports backend. When the
 * response arrives, a fresh ObjectMapper converts its JSON body into either a Number or a typed
 * list of response DTOs. Both methods return the WS client's stage directly and carry
 * @TrackExecution, so the tracking interceptor can record them while a debug request is active.
 */
package services.dashboard;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import dtos.dashboard.DashboardDTO;

import java.util.List;
import java.util.concurrent.CompletionStage;

import play.libs.Json;
import play.libs.ws.WSClient;

import util.Configurations;

import utils.logAnnotation.logUtil.TrackExecution;

@Singleton
public class DashboardServiceImpl implements DashboardService {

	private static final String GET_METRIC_DATA = "/api/v2/dashboard/metric_number";
	
	private static final String GET_BATCH_METRIC_DATA = "/api/v2/dashboard/batch_metric_data";

	private WSClient wsClient;

	@Inject
	DashboardServiceImpl(WSClient wsClient) {
		this.wsClient = wsClient;
	}

	@Override
	@TrackExecution
	public CompletionStage<Number> getMetricData(DashboardDTO.DashboardRequestDto requestDto) {
		return wsClient.url(getServiceURL() + GET_METRIC_DATA).post(Json.toJson(requestDto))
				.thenApply(response -> new ObjectMapper().convertValue(response.asJson(), Number.class));
	}

	@Override
	@TrackExecution
	public CompletionStage<List<DashboardDTO.DashboardResponseDto>> getBatchData(DashboardDTO.DashboardRequestDto requestDto) {
		return wsClient.url(getServiceURL() + GET_BATCH_METRIC_DATA).post(Json.toJson(requestDto))
				.thenApply(response -> new ObjectMapper().convertValue(response.asJson(), new TypeReference<List<DashboardDTO.DashboardResponseDto>>() {
				}));
	}

	/**
	 * Read from configuration on each call rather than cached in a field.
	 */
	private String getServiceURL() {
		return Configurations.getString("n-reports-backend-service-url");
	}

}
