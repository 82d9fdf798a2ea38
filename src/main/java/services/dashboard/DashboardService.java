/*
 * Declares asynchronous dashboard lookups: one metric number, or a batch of metric rows, from the
 * same request DTO. Guice binds DashboardServiceImpl by default.
 */
package services.dashboard;

import com.google.inject.ImplementedBy;

import dtos.dashboard.DashboardDTO;

import java.util.List;
import java.util.concurrent.CompletionStage;

@ImplementedBy(DashboardServiceImpl.class)
public interface DashboardService {
	CompletionStage<Number> getMetricData(DashboardDTO.DashboardRequestDto requestDto);
	
	CompletionStage<List<DashboardDTO.DashboardResponseDto>> getBatchData(DashboardDTO.DashboardRequestDto requestDto);
}
