/*
 * Sends the request DTO as a JSON POST to the production-data path on the configured reports
 * backend. When the reply arrives, its JSON body is converted into the final production response
 * DTO. @TrackExecution lets the tracking interceptor record the call during debug requests.
 */
package services.production_integration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.CompletionStage;

import n_data_integrations.dtos.production_integration.ProductionIntegrationDTOs;

import play.libs.Json;
import play.libs.ws.WSClient;

import util.Configurations;

import utils.logAnnotation.logUtil.TrackExecution;

@Singleton
public class ProductionIntegrationDataServiceImpl implements ProductionIntegrationDataService {

	private final WSClient wsClient;

	private static final String PRODUCTION_DATA = "/ext/api/v1/production_data";

	@Inject
	public ProductionIntegrationDataServiceImpl(WSClient wsClient) {
		this.wsClient = wsClient;
	}
	
	@Override
	@TrackExecution
	public CompletionStage<ProductionIntegrationDTOs.ProductionActualFinalResponse> getProductionDataToSap(ProductionIntegrationDTOs.ActualRequestDto requestDto){
		return wsClient.url(getServiceURL() + PRODUCTION_DATA).post(Json.toJson(requestDto))
				.thenApply(response -> new ObjectMapper().convertValue(response.asJson(), ProductionIntegrationDTOs.ProductionActualFinalResponse.class));
	}
	

	/**
	 * The base URL comes from configuration on every call, and the path is appended to it exactly
	 * as written.
	 */
	private String getServiceURL() {
		return Configurations.getString("n-reports-backend-service-url");
	}

}
