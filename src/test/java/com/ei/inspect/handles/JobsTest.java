/*
 * End-to-end tests that start the web host on a free port, sign in with HTTP basic auth as each
 * role and drive the pages with form posts. They assert on page text, or on page 1 of the text
 * when the response is a PDF. Inspections go straight into the shared in-memory H2 database as
 * native SQL inserts. All tests share that database and the inspection counter, so rows from other
 * tests stay, and each check looks only for its own buildings. The cookie-keeping client carries
 * the session from one request to the next, which the flash message check depends on.
 */
package com.ei.inspect.handles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Host;

class JobsTest {

	/**
	 * The CookieManager keeps the session cookie, so messages saved in the session survive a
	 * redirect.
	 */
	static HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	static String base;
	static EntityManager entityManager;
	/**
	 * Used both as the next primary key for inserted inspections and as the expected all-time
	 * total.
	 */
	static int inspections;
	
	@BeforeAll
	static void start() throws Exception {
		// Set before Host.start because the host builds its factory from system properties.
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections.
		System.setProperty("javax.persistence.jdbc.url", "jdbc:h2:mem:jobs;DB_CLOSE_DELAY=-1");
		// Port 0 lets Jetty pick a free port; the real one is read back from the server.
		base = "http://localhost:" + Host.start(0).getURI().getPort();
		// Built from the same properties, so it opens the same in-memory database as the server.
		entityManager = Persistence.createEntityManagerFactory("inspect", System.getProperties()).createEntityManager();
	}
	
	static HttpResponse<byte[]> send(String user, String path, String form) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
		if(user != null)
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes()));
		if(form != null)
			request.header("Content-Type", "application/x-www-form-urlencoded").POST(BodyPublishers.ofString(form));
		return client.send(request.build(), BodyHandlers.ofByteArray());
	}
	
	static String redirect(String user, String path, String form) throws Exception {
		// Cuts the base off the absolute Location header, leaving a path such as "/building/7". A
		// response with no Location throws.
		return send(user, path, form).headers().firstValue("Location").get().substring(base.length());
	}
	
	static String create(String street1) throws Exception {
		return redirect("admin", "/building/create", "street1=" + street1);
	}
	
	static void inspect(String building, Object date, String result, Object due) {
		entityManager.getTransaction().begin();
		// building.substring(10) drops the ten characters of "/building/", leaving the id. The
		// commit makes the row visible to the server's own entity managers.
		entityManager.createNativeQuery("insert into Inspection(id, building_id, inspectionDate, result, dueDate) values (?1, ?2, ?3, ?4, ?5)")
				.setParameter(1, ++inspections).setParameter(2, building.substring(10)).setParameter(3, date)
				.setParameter(4, result).setParameter(5, due).executeUpdate();
		entityManager.getTransaction().commit();
	}
	
	static void shows(String user, String path, String shown, String... notShown) throws Exception {
		byte[] body = send(user, path, null).body();
		String page = new String(body);
		// A PDF is recognised by its "%PDF" header, and only its first page is checked.
		if(page.startsWith("%PDF"))
			page = new PdfTextExtractor(new PdfReader(body)).getTextFromPage(1);
		assertTrue(page.contains(shown) && Arrays.stream(notShown).noneMatch(page::contains), path);
	}
	
	@Test
	void signInMenusAndBuildings() throws Exception {
		assertEquals(401, send(null, "/menu", null).statusCode());
		assertEquals(403, send("city", "/building/create", null).statusCode());
		shows("city", "/menu", "/report/follow-up-was-required");
		shows("staff", "/building", "/building/multiple-reinspections");
		shows("staff", "/building/create", "name=\"sanitationAccount\"");
		// An empty constructed value leaves the field unset rather than failing.
		String building = redirect("admin", "/building/create", "street1=1+Ash+St&buildingType=APARTMENT&constructed=");
		send("admin", building, "sanitationAccount=A2&basement=YES&specialInstructions=Ring");
		send("staff", building, "sanitationAccount=A3&inspectorNotes=Dog");
		// Staff may save notes, but the account change they posted does not show.
		shows("staff", building, ">Dog<", "A3");
		// City sees the basement answer read-only, with no account input.
		shows("city", building, "Basement: YES", "name=\"sanitationAccount\"");
		shows("city", building + "/pdf", "Special instructions: Ring");
	}
	
	@Test
	void editOwnerResidentAndLocation() throws Exception {
		String building = create("3+Cedar+Ln");
		// Saving the owner redirects back to the building page.
		assertEquals(building, redirect("city", building + "/owner", "firstName=Ann&lastName=Lee&street1=9+Main"));
		send("city", building + "/resident", "lastName=Roe");
		send("staff", building + "/building-location", "street1=4+Cedar+Ln&primaryParcelNumber=P9&sector=RED");
		// The owner form shows the owner's street, not the building location.
		shows("city", building + "/owner", "value=\"9 Main\"", "value=\"4 ");
		shows("city", building, "Owner: Ann Lee<br>\nResident: Roe", "9 Main</h2>");
		shows("staff", building, "P9 <br>\nSector: RED");
	}
	
	@Test
	void searchAndExclude() throws Exception {
		String building = redirect("admin", "/building/create", "street1=55+Dogwood+Dr.&sanitationAccount=S55");
		send("admin", building + "/resident", "lastName=Quill");
		shows("city", "/building/search?acctNumber=S55", "55 Dogwood");
		shows("city", "/building/search?lastName=qUI", "55 Dogwood");
		// A house number of 5 becomes the pattern "5 %", which does not match a street starting
		// with 55.
		shows("city", "/building/search?houseNumber=5", "No buildings", "55 Dogwood");
		shows("city", "/building/search?houseNumber=", "name=\"houseNumber\"");
		shows("admin", "/building/exclude-from-program", "name=\"addresses\"");
		// The first line and the empty line match nothing; the middle line differs from the stored
		// street only in case, spacing and punctuation, so it reduces to the same key.
		assertEquals("/menu", redirect("admin", "/building/exclude-from-program", "addresses=x%0D%0A55++dogwood+dr,%0D%0A&additionalMessage=Gone"));
		// The count survives the redirect through the session.
		shows("admin", "/menu", "Marked 1 buildings");
		shows("city", "/building/excluded-buildings", "55 Dogwood");
		shows("staff", building, "Gone</textarea>");
	}
	
	@Test
	void inspectionLists() throws Exception {
		String three = create("8+Fir+Ct"), two = create("9+Fir+Ct");
		inspect(three, "2019-01-01", "FAIL", null);
		inspect(three, "2019-02-01", "FOLLOWUP", null);
		inspect(three, "2019-03-01", "PASS", null);
		inspect(two, "2019-01-01", "PASS", null);
		inspect(two, "2019-02-01", "PASS", null);
		shows("staff", "/building/all", "9 Fir Ct");
		// One building's inspections include a FAIL and the other's do not, so only the first is
		// listed.
		shows("staff", "/building/failed", "8 Fir Ct", "9 Fir Ct");
		shows("staff", "/building/followup", "8 Fir Ct", "9 Fir Ct");
		shows("staff", "/building/multiple-inspections", "9 Fir Ct");
		// Three inspections pass the size test; two do not.
		shows("staff", "/building/multiple-reinspections", "8 Fir Ct", "9 Fir Ct");
	}
	
	@Test
	void reports() throws Exception {
		String pastDue = create("1+Gum+St"), due = create("2+Gum+St"), followup = create("4+Gum+St");
		create("3+Gum+St");
		send("admin", due + "/owner", "lastName=Day&street1=5+Box+Rd&city=Ely&state=MN&zip=55731");
		// A due date of yesterday is before today, so this building is past due; the next
		// building's due date of today is not.
		inspect(pastDue, "2010-06-01", "FAIL", LocalDate.now().minusDays(1));
		inspect(due, "2020-06-01", "FOLLOWUP", null);
		inspect(due, LocalDate.now(), "FAIL", LocalDate.now());
		inspect(followup, "2010-07-01", "FOLLOWUP", null);
		// The end date excludes the July inspection.
		shows("city", "/report/all-pdfs?startDate=2010-01-01&endDate=2010-06-01", "1 Gum St", "4 Gum St");
		// The empty city and account show as adjacent commas, followed by the owner's name and
		// address.
		shows("city", "/report/all-mailing-labels?startDate=2020-01-01&endDate=", "2 Gum St,,,Day,5 Box Rd,Ely,MN,55731", "1 Gum St");
		shows("city", "/report/inspection-totals?startDate=2010-01-01&endDate=2010-12-31", "Total: 2", "FAIL: 0");
		shows("admin", "/report/all-time-inspection-totals", "Total: " + inspections);
		shows("admin", "/report/unresponsive-buildings", "3 Gum St", "1 Gum St");
		// The second building's latest inspection is a failure; the follow-up building's latest is
		// not.
		shows("admin", "/report/current-violations", "2 Gum St", "4 Gum St");
		shows("admin", "/report/violations-past-due", "1 Gum St", "2 Gum St");
		// Only the latest result counts, so the building whose follow-up was superseded by a
		// failure drops out.
		shows("admin", "/report/follow-up-required", "4 Gum St", "2 Gum St");
		// Any follow-up ever counts here, so that building returns.
		shows("admin", "/report/follow-up-was-required", "2 Gum St", "1 Gum St");
	}
}
