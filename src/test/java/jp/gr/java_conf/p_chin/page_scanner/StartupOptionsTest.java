/*
 * Runs the program in a separate JVM once each with -info, -help and -home, and checks that each
 * prints its text and exits with code 0.
 */
package jp.gr.java_conf.p_chin.page_scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StartupOptionsTest {

	@Test
	public void infoHelpAndHomePrintTheirTextAndExit() throws Exception {
		File home = ChildJvm.newHome("options");

		ChildJvm info = ChildJvm.run(home, "-info");
		assertEquals(info.output, 0, info.exitCode);
		assertTrue(info.output, info.output.startsWith("Page Scanner - Released Number : 2005001"));

		ChildJvm help = ChildJvm.run(home, "-help");
		assertEquals(0, help.exitCode);
		assertTrue(help.output, help.output.contains("Usage: java -jar page_scanner.jar [-options]"));

		ChildJvm homeDir = ChildJvm.run(home, "-home");
		assertEquals(0, homeDir.exitCode);
		// The trim drops the line end, so the printed home must match the given path exactly.
		assertEquals(home.getPath(), homeDir.output.trim());
	}
}
