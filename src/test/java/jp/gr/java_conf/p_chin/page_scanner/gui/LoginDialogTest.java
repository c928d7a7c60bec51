/*
 * Checks HTTP Basic login from the GUI and then from text mode. A page answers 401 unless the
 * Authorization header matches a fixed user and password. The test starts the main window in this
 * JVM, starts a search on the stored category, and fills the login dialog with the save box
 * ticked. It waits for the hit, checks that the saved file does not hold the password as plain
 * text, then runs a child JVM that must read the page with the saved login.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.ChildJvm;
import jp.gr.java_conf.p_chin.page_scanner.Crawl;
import jp.gr.java_conf.p_chin.page_scanner.Gui;
import jp.gr.java_conf.p_chin.page_scanner.Site;
import jp.gr.java_conf.p_chin.page_scanner.Startup;
import jp.gr.java_conf.p_chin.page_scanner.gui.search.SearchResultsPanel;

public class LoginDialogTest {

	@Test
	public void aPageAnswering401IsReadWithTheLoginGivenAndSavedThenInTextMode() throws Exception {
		try (Site site = new Site()) {
			// The header value is "Basic " plus the Base64 of user:password.
			String expected = "Basic " + Base64.getEncoder().encodeToString("bob:opensesame".getBytes(StandardCharsets.UTF_8));
			site.server.createContext("/private.html", exchange -> {
				if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					byte[] body = "<p>members treasure</p>".getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "text/html");
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				} else {
					exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"members\"");
					// A length of -1 sends the 401 with no body, and the challenge names the
					// realm.
					exchange.sendResponseHeaders(401, -1);
				}
				// Closing here ends the exchange in both branches, since the 200 branch does not
				// close its stream.
				exchange.close();
			});
			File home = Crawl.home("login-dialog");
			Crawl.store(Crawl.category("private", site.url("/private.html"), 1, "treasure"));
			Startup.main(new String[0]);
			MainFrame frame = Gui.window(MainFrame.class);
			// Row 0 is the simple search, so the stored category is row 1.
			Gui.selectCategory(1);
			SearchResultsPanel results = Gui.find(frame, SearchResultsPanel.class);
			Gui.click(Gui.enabled(results, "Start"));

			JDialog login = Gui.dialog("BASIC Authentication");
			Gui.onEdt(() -> {
				Gui.find(login, JTextField.class).setText("bob");
				Gui.find(login, JPasswordField.class).setText("opensesame");
				// Ticking the box asks for the login to be saved, which the file checks below rely
				// on.
				Gui.find(login, JCheckBox.class).setSelected(true);
				return null;
			});
			Gui.click(Gui.button(login, "OK"));
			JTable table = Gui.find(results, JTable.class);
			Gui.waitFor("hit behind the login", () -> table.getRowCount() == 1);
			byte[] saved = Files.readAllBytes(new File(home, ".page_scanner/authenticated.ser").toPath());
			// ISO-8859-1 maps each byte to one char, so the search covers the raw file bytes.
			assertFalse("password kept scrambled", new String(saved, StandardCharsets.ISO_8859_1).contains("opensesame"));

			// No dialog can be answered in the child, so the hit there shows the saved login was
			// used.
			ChildJvm text = ChildJvm.run(home, "-t");
			assertEquals(text.output, 0, text.exitCode);
			assertTrue(Files.readString(new File(ChildJvm.resultDirs(home)[0], "private.html").toPath()).contains("members treasure"));
		}
	}
}
