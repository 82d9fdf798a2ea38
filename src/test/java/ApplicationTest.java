/*
 * Boots the application and checks the debug log endpoint's answer for an unrecorded request ID,
 * and that the reports admin URL derives from the configured backend URL.
 */
import static org.junit.Assert.assertEquals;
import static play.test.Helpers.GET;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import org.junit.Test;

import play.mvc.Result;
import play.test.WithApplication;

public class ApplicationTest extends WithApplication {

	@Test
	public void unknownRequestIdHasNoLogs() {
		// An ID with nothing stored still gets status 200 with a text marker, not an error status.
		Result result = route(app, fakeRequest(GET, "/debug/logs/never-stored"));
		assertEquals(200, result.status());
		assertEquals("No Logs Found", contentAsString(result));
	}

	@Test
	public void reportsAdminURLIsUnderTheBackendURL() {
		assertEquals(app.config().getString("n-reports-backend-service-url") + "/admin/reports/factories",
				AdminScreenURLs.reportsAdminURL);
	}
}
