package controllers;

import com.google.inject.Inject;

import dtos.dashboard.DashboardDTO;

import java.util.concurrent.CompletionStage;

import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;

import services.dashboard.DashboardService;

import utils.logAnnotation.debugTools.Debuggable;
import utils.logAnnotation.logUtil.TrackExecution;

public class DashboardController extends Controller {

	private final DashboardService dashboardService;

	@Inject
	public DashboardController(DashboardService dashboardService) {
		this.dashboardService = dashboardService;
	}

	/**
	 * Fetches the metric number of a factory between two dates.
	 *
	 * @param request Request whose JSON body is a DashboardRequestDto.
	 * @return The metric number.
	 */
	@Debuggable
	@TrackExecution
	public CompletionStage<Result> getMetricData(Http.Request request) {
		// A body that doesn't map onto DashboardRequestDto, such as [1], throws here, before any
		// stage exists, so the caller gets an exception rather than a failed stage.
		DashboardDTO.DashboardRequestDto requestDto = Json.fromJson(request.body().asJson(),
				DashboardDTO.DashboardRequestDto.class);
		// A fromDate or toDate missing from the body stays null and is passed on, and the tests
		// expect that end of the range to be left open.
		return dashboardService.getMetricData(requestDto).thenApply(answer -> ok(Json.toJson(answer)));
	}

	/**
	 * Fetches the values of a factory's metric, date by date, between two dates.
	 *
	 * @param request Request whose JSON body is a DashboardRequestDto.
	 * @return The list of DashboardResponseDto.
	 */
	@Debuggable
	@TrackExecution
	public CompletionStage<Result> getBatchData(Http.Request request) {
		DashboardDTO.DashboardRequestDto requestDto = Json.fromJson(request.body().asJson(),
				DashboardDTO.DashboardRequestDto.class);
		return dashboardService.getBatchData(requestDto).thenApply(answer -> ok(Json.toJson(answer)));
	}
}
