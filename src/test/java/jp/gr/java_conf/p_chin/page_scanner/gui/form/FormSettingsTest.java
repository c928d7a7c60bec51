package jp.gr.java_conf.p_chin.page_scanner.gui.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.Crawl;
import jp.gr.java_conf.p_chin.page_scanner.Gui;
import jp.gr.java_conf.p_chin.page_scanner.Site;
import jp.gr.java_conf.p_chin.page_scanner.Startup;
import jp.gr.java_conf.p_chin.page_scanner.form.FormAttributesList;
import jp.gr.java_conf.p_chin.page_scanner.form.FormDataManager;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;

public class FormSettingsTest {

	/**
	 * Opens the second item of the second menu and returns the dialog titled Form settings.
	 */
	private static JDialog openSettings(MainFrame frame) throws Exception {
		Gui.click(frame.getJMenuBar().getMenu(1).getItem(1));
		return Gui.dialog("Form settings");
	}

	/**
	 * Puts the URL into the first text field of the dialog and presses Connect.
	 */
	private static void connect(JDialog settings, String url) throws Exception {
		JTextField field = Gui.find(settings, JTextField.class);
		Gui.onEdt(() -> {
			field.setText(url);
			return null;
		});
		Gui.click(Gui.button(settings, "Connect"));
	}

	/**
	 * Closes the dialog through a window-closing event rather than a button.
	 */
	private static void closeWindow(JDialog dialog) throws Exception {
		Gui.onEdt(() -> {
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			return null;
		});
	}

	/** Acts as the browser: submits the copied page's form to the check server and returns its answer. */
	private static String submit(JDialog detail, String method, String query) throws Exception {
		Gui.click(Gui.enabled(detail, "Check setting"));
		// The connection is built inside the polled lambda, so each attempt opens a new request to
		// port 8088. GET sends the query in the URL, while POST sends it as the request body.
		return Gui.waitFor("check server answer", () -> {
			HttpURLConnection con = (HttpURLConnection) new URL(
					"http://localhost:8088/" + ("GET".equals(method) ? "?" + query : "")).openConnection();
			if ("POST".equals(method)) {
				con.setDoOutput(true);
				try (OutputStream out = con.getOutputStream()) {
					out.write(query.getBytes(StandardCharsets.UTF_8));
				}
			}
			return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		});
	}

	@Test
	public void formsAreRegisteredCheckedSwitchedOffAndSaved() throws Exception {
		try (Site site = new Site("/form.html", "<html><head><title>F</title></head><body>"
				+ "<form action=\"/find\"><input name=q><input type=submit value=Find></form>"
				+ "<form action=\"/post\" method=post><input name=note><input type=image name=go></form></body></html>")) {
			File home = Crawl.home("form-settings");
			File copy = new File(home, "copy.html");
			// The shell expansion removes a leading file: from the first argument, so cp gets a
			// plain path and the page handed to the browser command lands in copy.html.
			File script = Gui.browserScript(home, "cp \"${1#file:}\" " + copy);
			AppSettingsHelper.getSettings().setBrowserCmd(script.getPath());
			AppSettingsHelper.store();
			Startup.main(new String[0]);
			MainFrame frame = Gui.window(MainFrame.class);

			JDialog settings = openSettings(frame);
			// With no scheme, the page cannot be read, and an Error dialog is expected.
			connect(settings, "localhost/form.html");
			assertTrue(Gui.answer("Error", "OK").startsWith("The page could not be read."));
			closeWindow(settings);

			settings = openSettings(frame);
			connect(settings, site.url("/form.html"));
			JDialog detail = Gui.dialog("Form detail");
			// The page holds two forms, so the table shows two rows.
			assertEquals(2, Gui.find(detail, JTable.class).getRowCount());

			String answer = submit(detail, "GET", "q=hello+world");
			assertTrue(answer, answer.contains("GET") && answer.contains("hello world"));
			String page = Files.readString(copy.toPath());
			// The copied page's form must post to the check server instead of to the original
			// action.
			assertTrue(page, page.contains("action=\"http://localhost:8088/\""));
			answer = submit(detail, "POST", "note=posted");
			assertTrue(answer, answer.contains("POST") && answer.contains("posted"));
			closeWindow(detail);

			JList<?> urls = Gui.find(settings, JList.class);
			Gui.waitFor("registered page", () -> urls.getModel().getSize() == 1);
			Gui.onEdt(() -> {
				urls.setSelectedIndex(0);
				return null;
			});
			Gui.click(Gui.button(settings, "On / Off"));
			// On / Off must leave the single listed page disabled.
			Gui.waitFor("switched off", () -> ((FormAttributesList) urls.getModel().getElementAt(0)).isDisabled());
			Gui.click(Gui.button(settings, "OK"));
			File stored = new File(home, ".page_scanner/form.ser");
			Gui.waitFor("form.ser", stored::exists);
			// Reloading from the file shows that the disabled flag was stored, not just held in
			// memory.
			FormDataManager.getInstance().load();
			assertEquals(1, FormDataManager.getInstance().copy().size());
			assertTrue(((FormAttributesList) FormDataManager.getInstance().copy().get(0)).isDisabled());
		}
	}
}
