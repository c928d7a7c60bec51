/*
 * Checks that the main window's position and size survive a restart by using two child JVMs that
 * share one home directory. In each child, main starts the program, moves the window to 40,50 with
 * size 700x560, and then quits. The "end" argument quits through the first item of the first menu,
 * and any other argument sends a window-closing event. The first run must leave figure.ser behind,
 * and the second run must print exactly the bounds the first run set.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;

import org.junit.Test;

import jp.gr.java_conf.p_chin.page_scanner.ChildJvm;
import jp.gr.java_conf.p_chin.page_scanner.Gui;
import jp.gr.java_conf.p_chin.page_scanner.Startup;

public class MainWindowEndTest {

	/** Run in a child JVM: opens the main window, prints its bounds, moves it and ends the program. */
	public static void main(String[] args) throws Exception {
		Startup.main(new String[0]);
		MainFrame frame = Gui.window(MainFrame.class);
		System.out.println("opened at " + frame.getBounds());
		Gui.onEdt(() -> {
			frame.setBounds(40, 50, 700, 560);
			return null;
		});
		// args[0] must be present, since ChildJvm.run passes "end" or "close" here; every value
		// other than "end" takes the window-closing path.
		if (args[0].equals("end")) {
			Gui.click(frame.getJMenuBar().getMenu(0).getItem(0));
		} else {
			Gui.onEdt(() -> {
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				return null;
			});
		}
		// If neither way of quitting stops the JVM, the child sleeps 30 s and then prints "still
		// running", so a run that did not end shows this in its output.
		Thread.sleep(30000);
		System.out.println("still running");
	}

	@Test
	public void endAndClosingSaveTheBoundsThatTheNextStartRestores() throws Exception {
		File home = ChildJvm.newHome("end");
		ChildJvm first = ChildJvm.run(home, MainWindowEndTest.class, "end");
		assertEquals(first.output, 0, first.exitCode);
		// The first run's end must have stored the figure file, because the second start reads its
		// bounds from it.
		assertTrue(new File(home, ".page_scanner/figure.ser").exists());
		ChildJvm second = ChildJvm.run(home, MainWindowEndTest.class, "close");
		assertEquals(second.output, 0, second.exitCode);
		// The second run prints its bounds before its own setBounds call, so these numbers can
		// only have come from what the first run stored.
		assertTrue(second.output, second.output.contains("opened at java.awt.Rectangle[x=40,y=50,width=700,height=560]"));
	}
}
