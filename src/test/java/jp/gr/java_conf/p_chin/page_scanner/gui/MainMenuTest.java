/*
 * Drives the main window's board panel and menus in this JVM. The board is served on port 8090. A
 * link click with no browser command gives an information box; after a browser script is set in
 * General settings, the same click runs the script. The settings dialog refuses a missing output
 * folder and a proxy with no host or port before saving. The test also reads the application info
 * and checks URL expansion in the p_zipped dialog. Steps share one window and settings, so they
 * must run in this order.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.Gui;
import jp.gr.java_conf.p_chin.page_scanner.Site;
import jp.gr.java_conf.p_chin.page_scanner.Startup;


public class MainMenuTest {

	/**
	 * Clicks without waiting, since menu items may open modal dialogs.
	 */
	private static void menu(MainFrame frame, int menu, int item) {
		Gui.click(frame.getJMenuBar().getMenu(menu).getItem(item));
	}

	/**
	 * Sets the text on the event thread and waits for it.
	 */
	private static void set(JTextField field, String text) throws Exception {
		Gui.onEdt(() -> {
			field.setText(text);
			return null;
		});
	}

	@Test
	public void boardSettingsInfoAndPZippedTestWork() throws Exception {
		try (Site board = new Site(8090, "/page_scanner/info.html",
				"<html><body><p>News of the day</p><a href=\"http://localhost:1/news.html\">Read more</a></body></html>")) {
			File home = Gui.newHome("menus");
			File browsed = new File(home, "browsed.txt");
			// The script writes its first argument to browsed.txt, which shows the URL the program
			// handed it.
			File script = Gui.browserScript(home, "echo \"$1\" > " + browsed);
			Startup.main(new String[0]);
			MainFrame frame = Gui.window(MainFrame.class);

			JEditorPane page = Gui.find(Gui.find(frame, BoardPanel.class), JEditorPane.class);
			Gui.waitFor("board page", () -> page.getDocument().getText(0, page.getDocument().getLength()).contains("News of the day"));
			String text = page.getDocument().getText(0, page.getDocument().getLength());
			// Two chars into "Read more" lands inside the link; the click goes to the middle of
			// that char's box.
			Rectangle link = Gui.onEdt(() -> page.modelToView2D(text.indexOf("Read more") + 2).getBounds());
			Gui.clickAt(page, link.x, link.y + link.height / 2, MouseEvent.BUTTON1);
			assertEquals("No browser command is set.", Gui.answer("Information", "OK"));
			Gui.onEdt(() -> {
				page.getTransferHandler().exportToClipboard(page, Toolkit.getDefaultToolkit().getSystemClipboard(),
						TransferHandler.COPY);
				return null;
			});
			assertEquals("http://localhost:1/news.html", Gui.clipboard());

			// Menu 1 is Option, and its item 0 opens General settings.
			menu(frame, 1, 0);
			JDialog settings = Gui.dialog("General settings");
			SettingDialog dialog = (SettingDialog) settings;
			List<JSpinner> spinners = Gui.all(settings, JSpinner.class);
			Gui.onEdt(() -> {
				// Spinner 0 is the max thread size, checked as 3 after saving.
				spinners.get(0).setValue(3);
				spinners.get(2).setValue(5);
				return null;
			});
			set(Gui.all(settings, JTextField.class).stream().filter(f -> f != dialog.outputField_
					&& f != dialog.proxyHostField_ && f.getColumns() == 25).findFirst().get(), script.getPath());
			set(dialog.outputField_, new File(home, "missing").getPath());
			// The browser command goes in the 25-column field that is neither the output nor the
			// proxy host field. A missing output folder is set first, so OK is refused.
			Gui.click(Gui.button(settings, "OK"));
			assertEquals("The output folder is not valid.", Gui.answer("Error", "OK"));
			set(dialog.outputField_, home.getPath());
			// With a valid folder, the proxy box without host and port is the next refusal.
			JCheckBox proxy = Gui.all(settings, JCheckBox.class).stream()
					.filter(c -> "Use a proxy".equals(c.getText())).findFirst().get();
			Gui.onEdt(() -> {
				proxy.setSelected(true);
				return null;
			});
			Gui.click(Gui.button(settings, "OK"));
			assertEquals("Enter the proxy host and port.", Gui.answer("Error", "OK"));
			Gui.onEdt(() -> {
				proxy.setSelected(false);
				return null;
			});
			Gui.click(Gui.button(settings, "OK"));
			File settingsFile = new File(home, ".page_scanner/settings.xml");
			// Saving is shown by the script path appearing in settings.xml.
			Gui.waitFor("settings.xml", () -> Files.readString(settingsFile.toPath()).contains(script.getPath()));
			assertEquals(3, AppSettingsHelper.getSettings().getMaxThreadSize());

			// The same link, clicked again, now runs the script with the link's URL.
			Gui.clickAt(page, link.x, link.y + link.height / 2, MouseEvent.BUTTON1);
			Gui.waitFor("browser command run", () -> Files.readString(browsed.toPath()).trim()
					.equals("http://localhost:1/news.html"));

			menu(frame, 1, 2);
			JDialog info = Gui.dialog("Application info");
			List<String> labels = Gui.all(info, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
			assertTrue(labels.toString(), labels.contains("- Released Number : 2005001"));
			Gui.onEdt(() -> {
				// Closes the info dialog as the window's close button would.
				info.dispatchEvent(new WindowEvent(info, WindowEvent.WINDOW_CLOSING));
				return null;
			});

			menu(frame, 2, 0);
			JDialog zipped = Gui.dialog("p_zipped URL test");
			JTextField url = Gui.find(zipped, JTextField.class);
			set(url, "http://h/{num:1,3}.html");
			// {num:1,3} expands to three URLs, the last ending in 3.html.
			Gui.click(Gui.button(zipped, "Expand"));
			JList<?> urls = Gui.find(zipped, JList.class);
			Gui.waitFor("expanded URLs", () -> urls.getModel().getSize() == 3);
			assertEquals("http://h/3.html", urls.getModel().getElementAt(2));
			set(url, "http://h/{num:1,9}.html");
			// Expanding 1 to 9 gives nine URLs, over the limit that three stayed within.
			Gui.click(Gui.button(zipped, "Expand"));
			assertEquals("The number of URLs exceeds the limit.", Gui.answer("Error", "OK"));
			set(url, "http://h/{nun:1}");
			// The brace prefix "nun:" is none of str:, num: or date:.
			Gui.click(Gui.button(zipped, "Expand"));
			assertEquals("A brace must start with str:, num: or date:.", Gui.answer("Error", "OK"));
		}
	}
}
