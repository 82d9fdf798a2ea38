/*
 * Exposes one Play action that binds the request's JSON body to an ActualRequestDto, passes it to
 * ProductionIntegrationDataService, and answers 200 with the service's result turned back into
 * JSON once its CompletionStage completes.
 */
package controllers;

import com.google.inject.Inject;

import java.util.concurrent.CompletionStage;

import n_data_integrations.dtos.production_integration.ProductionIntegrationDTOs;

import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;

import services.production_integration.ProductionIntegrationDataService;

import utils.logAnnotation.debugTools.Debuggable;
import utils.logAnnotation.logUtil.TrackExecution;

public class ProductionIntegrationController extends Controller {

	private final ProductionIntegrationDataService productionIntegrationDataService;

	@Inject
	public ProductionIntegrationController(ProductionIntegrationDataService productionIntegrationDataService) {
		this.productionIntegrationDataService = productionIntegrationDataService;
	}

	/**
	 * Fetches the production actuals of a factory between two dates, for SAP.
	 *
	 * @param request Request whose JSON body is an ActualRequestDto.
	 * @return The ProductionActualFinalResponse.
	 */
	@Debuggable
	@TrackExecution
	public CompletionStage<Result> getProductionDataToSap(Http.Request request) {
		// Json.fromJson binds by field name, so a body that cannot be bound, such as a JSON array,
		// throws here before the service is ever called.
		ProductionIntegrationDTOs.ActualRequestDto requestDto = Json.fromJson(request.body().asJson(),
				ProductionIntegrationDTOs.ActualRequestDto.class);
		// thenApply maps only a successful stage, so if the service's stage fails, the returned
		// stage fails too and no ok result is built.
		return productionIntegrationDataService.getProductionDataToSap(requestDto)
				.thenApply(answer -> ok(Json.toJson(answer)));
	}
}
