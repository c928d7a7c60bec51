package jp.gr.java_conf.p_chin.page_scanner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Finds the program's real windows and components in the test JVM (under Xvfb). */
final class Gui {

	/** Points the program at a fresh home folder under target/ before Startup runs. */
	static File newHome(String name) throws Exception {
		File home = ChildJvm.newHome(name);
		System.setProperty("user.home", home.getPath());
		return home;
	}

	static <T> T waitFor(String what, Supplier<T> probe) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			T found = probe.get();
			if (found != null && !Boolean.FALSE.equals(found)) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static <T extends Window> T window(Class<T> type) throws InterruptedException {
		return waitFor(type.getSimpleName(), () -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			return null;
		});
	}

	static <T> List<T> all(Component root, Class<T> type) {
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

	static <T> T find(Component root, Class<T> type) {
		List<T> found = all(root, type);
		if (found.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName() + " in " + root.getClass().getSimpleName());
		}
		return found.get(0);
	}
}
