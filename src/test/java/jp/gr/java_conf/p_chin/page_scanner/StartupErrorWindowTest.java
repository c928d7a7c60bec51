/*
 * Starts the application in this JVM against a home whose settings file holds broken XML, then
 * reads the labels of the error window that opens and checks for the start-up failure text and the
 * damaged-settings text.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.gui.ErrorFrame;

public class StartupErrorWindowTest {

	@Test
	public void damagedSettingsFileOpensTheErrorWindow() throws Exception {
		File home = Gui.newHome("damaged-settings");
		File dir = new File(home, ".page_scanner");
		dir.mkdirs();
		// The unclosed tag keeps settings.xml from being read as XML.
		Files.writeString(new File(dir, "settings.xml").toPath(), "<java><broken");
		Startup.main(new String[0]);

		ErrorFrame frame = Gui.window(ErrorFrame.class);
		List<String> texts = Gui.all(frame, JLabel.class).stream().map(JLabel::getText)
				.collect(Collectors.toList());
		assertTrue(texts.toString(), texts.contains("The application could not start."));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("The settings file is damaged.")));
	}
}
