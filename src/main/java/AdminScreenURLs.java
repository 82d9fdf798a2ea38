/*
 * Interface constants, computed once at class load, build the reports-factories admin URL from
 * configuration.
 */
import util.Configurations;

public interface AdminScreenURLs {
	String serviceURL = Configurations.getString("n-reports-backend-service-url");
	String reportsAdminURL = serviceURL + "/admin/reports/factories";
}
