/*
 * Declares one asynchronous call that exchanges an actual-production request DTO for a final
 * production response. Guice binds ProductionIntegrationDataServiceImpl by default.
 */
package services.production_integration;

import com.google.inject.ImplementedBy;

import java.util.concurrent.CompletionStage;

import n_data_integrations.dtos.production_integration.ProductionIntegrationDTOs;

@ImplementedBy(ProductionIntegrationDataServiceImpl.class)
public interface ProductionIntegrationDataService {

	CompletionStage<ProductionIntegrationDTOs.ProductionActualFinalResponse> getProductionDataToSap(
			ProductionIntegrationDTOs.ActualRequestDto requestDto);

}
