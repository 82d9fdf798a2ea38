package n_data_integrations.dtos.production_integration;

public class ProductionIntegrationDTOs {

	/**
	 * Body posted to the reports backend: the production of a factory between two dates (yyyy-MM-dd).
	 */
	public static class ActualRequestDto {
		public String factoryId;
		public String fromDate;
		public String toDate;
	}

	/**
	 * The production actuals of a factory, as the reports backend answers them.
	 */
	public static class ProductionActualFinalResponse {
		public String factoryId;
		/**
		 * Number keeps the numeric type read from JSON, so integer sums stay integers.
		 */
		public Number actualQuantity;
	}
}
