package jp.gr.java_conf.p_chin.page_scanner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import jp.gr.java_conf.p_chin.page_scanner.gui.category.CategoryPanel;

/** Finds and drives the program's real windows and components in the test JVM (under Xvfb). */
public final class Gui {

	/** Points the program at a fresh home folder under target/ before Startup runs. */
	public static File newHome(String name) throws Exception {
		// Set before Startup.main runs so the program reads this folder as the home; the property
		// is JVM-wide and stays until the next newHome.
		File home = ChildJvm.newHome(name);
		System.setProperty("user.home", home.getPath());
		return home;
	}

	/** Polls until the probe gives a value other than null or false; a probe that throws is not ready yet. */
	public static <T> T waitFor(String what, Callable<T> probe) throws InterruptedException {
		Exception last = null;
		// 200 tries 50 ms apart make each wait at least ten seconds; the probe's last exception
		// becomes the cause of the timeout error.
		for (int i = 0; i < 200; i++) {
			try {
				T found = probe.call();
				// A Boolean ends the wait only when true, so boolean probes such as isEnabled can
				// be passed directly.
				if (found != null && !Boolean.FALSE.equals(found)) {
					return found;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what, last);
	}

	public static <T extends Window> T window(Class<T> type) throws InterruptedException {
		return waitFor(type.getSimpleName(), () -> {
			for (Window w : Window.getWindows()) {
				// Window.getWindows can also list windows that are not showing, so those are
				// skipped.
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			return null;
		});
	}

	/**
	 * Depth-first: the root comes first, then each child's subtree in container order.
	 */
	public static <T> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) {
				found.addAll(all(c, type));
			}
		}
		return found;
	}

	public static <T> T find(Component root, Class<T> type) {
		List<T> found = all(root, type);
		if (found.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName() + " in " + root.getClass().getSimpleName());
		}
		// The first match in tree order, not the first on screen; tests needing another match use
		// all.
		return found.get(0);
	}

	/** Runs on the event thread and waits for it; for steps that open no modal dialog. */
	public static <T> T onEdt(Callable<T> step) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// invokeAndWait throws when called on the event thread itself, so this is for the test
		// thread only.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(step.call());
			} catch (Exception e) {
				// The exception is carried out of the event thread and rethrown unchanged to the
				// caller.
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	public static String clipboard() throws Exception {
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The cast expects text on the clipboard; with no string flavor getData throws.
		return onEdt(() -> (String) clip.getData(DataFlavor.stringFlavor));
	}

	/** Writes a shell script standing for the browser command; it gets the URL as $1. */
	public static File browserScript(File home, String command) throws Exception {
		File script = new File(home, "browse.sh");
		Files.writeString(script.toPath(), "#!/bin/sh\n" + command + "\n");
		script.setExecutable(true);
		return script;
	}

	/** Selects a row of the main window's category list, as a click on it does. */
	public static void selectCategory(int index) throws Exception {
		onEdt(() -> {
			find(CategoryPanel.getInstance(), JList.class).setSelectedIndex(index);
			return null;
		});
	}

	/** Presses a button without waiting, since it may open a modal dialog. */
	public static void click(AbstractButton button) {
		// invokeAndWait would block until a modal dialog opened by the click closed, so the press
		// is queued and the caller waits for its effect.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Clicks with the real mouse (java.awt.Robot) at a point of a showing component. */
	public static void clickAt(Component c, int x, int y, int button) throws Exception {
		// x and y are offsets from the component's top-left corner on screen.
		Point p = onEdt(c::getLocationOnScreen);
		Robot robot = new Robot();
		robot.mouseMove(p.x + x, p.y + y);
		robot.mousePress(InputEvent.getMaskForButton(button));
		robot.mouseRelease(InputEvent.getMaskForButton(button));
		// Returns only after the event queue has handled the press and release.
		robot.waitForIdle();
	}

	/** The button showing this text or tooltip; a null root searches every window. */
	public static AbstractButton button(Component root, String label) throws InterruptedException {
		return waitFor("button " + label, () -> {
			List<AbstractButton> buttons = new ArrayList<>();
			// With a root the empty array skips this loop, and only the root's tree is searched.
			for (Window w : root == null ? Window.getWindows() : new Window[0]) {
				buttons.addAll(all(w, AbstractButton.class));
			}
			for (AbstractButton b : root == null ? buttons : all(root, AbstractButton.class)) {
				// A hidden button with the same label, as in a closed dialog, is passed over.
				if (b.isShowing() && (label.equals(b.getText()) || label.equals(b.getToolTipText()))) {
					return b;
				}
			}
			return null;
		});
	}

	/** The button showing this text or tooltip, once it is enabled. */
	public static AbstractButton enabled(Component root, String label) throws InterruptedException {
		AbstractButton button = button(root, label);
		// Finds the button first, then polls isEnabled until it returns true.
		waitFor(label + " enabled", button::isEnabled);
		return button;
	}

	public static JDialog dialog(String title) throws InterruptedException {
		return waitFor("dialog " + title, () -> {
			for (Window w : Window.getWindows()) {
				// The title must match exactly; if two showing dialogs share it, the first in
				// getWindows order wins.
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			return null;
		});
	}

	/** Brings the tab with this title to the front. */
	public static void tab(Component root, String title) throws Exception {
		JTabbedPane tabs = waitFor("tab " + title, () -> {
			for (JTabbedPane t : all(root, JTabbedPane.class)) {
				if (t.indexOfTab(title) >= 0) {
					return t;
				}
			}
			return null;
		});
		onEdt(() -> {
			tabs.setSelectedIndex(tabs.indexOfTab(title));
			return null;
		});
	}

	/** Picks a file in the open or save dialog with this title and approves it. */
	public static void chooseFile(String title, File file) throws Exception {
		chooseFile(title, file, null);
	}

	/** The same, answering the overwrite question with the given button when one is given. */
	public static void chooseFile(String title, File file, String overwrite) throws Exception {
		JDialog dialog = dialog(title);
		JFileChooser chooser = find(dialog, JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			return null;
		});
		// Either way approval is queued rather than waited on, since it may open the overwrite
		// question.
		if (chooser.getControlButtonsAreShown()) {
			SwingUtilities.invokeLater(chooser::approveSelection);
		} else {
			click(button(dialog, "Open"));
		}
		if (overwrite != null) {
			// The question is answered before the wait below for the chooser to close.
			answer("Confirm Dialog", overwrite);
		}
		waitFor("closed " + title, () -> !dialog.isShowing());
	}

	/** Waits for a message box, answers it with the given button and returns its message. */
	public static String answer(String title, String buttonText) throws Exception {
		JDialog box = dialog(title);
		// The message is an Object, so String.valueOf gives its text.
		String message = String.valueOf(find(box, JOptionPane.class).getMessage());
		click(button(box, buttonText));
		// Waiting for the close keeps a later dialog lookup with the same title from finding this
		// box again.
		waitFor("closed " + title, () -> !box.isShowing());
		return message;
	}
}
