package dtos.dashboard;

public class DashboardDTO {

	/**
	 * Body posted to the reports backend: a metric of a factory between two dates (yyyy-MM-dd).
	 */
	public static class DashboardRequestDto {
		public String factoryId;
		public String metric;
		public String fromDate;
		public String toDate;
	}

	/**
	 * One value of a metric on a date, as the reports backend answers it.
	 */
	public static class DashboardResponseDto {
		public String date;
		/**
		 * Number keeps the numeric type read from JSON, so integers come back without decimals.
		 */
		public Number value;
	}
}
