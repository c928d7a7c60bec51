package jp.gr.java_conf.p_chin.page_scanner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs Startup from the built classes in a child JVM, as a user runs the program. */
public final class ChildJvm {
	/**
	 * Both fields are filled only after the child has ended.
	 */
	public int exitCode;
	public String output;

	public static File newHome(String name) throws Exception {
		// The nanoTime suffix gives every run its own folder, so earlier runs leave nothing
		// behind.
		File home = new File("target/test-home/" + name + "-" + System.nanoTime()).getAbsoluteFile();
		Files.createDirectories(home.toPath());
		return home;
	}

	/** The result folders that text mode wrote into the home folder, oldest first. */
	public static File[] resultDirs(File home) {
		// The names are fixed-width digits, so sorting by name puts the oldest first. For example,
		// 20240101_090000 sorts before 20240101_100000.
		File[] dirs = home.listFiles(f -> f.getName().matches("\\d{8}_\\d{6}"));
		Arrays.sort(dirs);
		return dirs;
	}

	public static ChildJvm run(File home, String... args) throws Exception {
		return run(home, Startup.class, args);
	}

	/** Runs a main class of the built classes or the tests; only Startup runs headless. */
	public static ChildJvm run(File home, Class<?> main, String... args) throws Exception {
		// This uses the same Java as the tests and a home folder of its own. Test classes are on
		// the path so their mains can run.
		List<String> cmd = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-Djava.awt.headless=" + (main == Startup.class),
				"-cp", new File("target/classes").getAbsolutePath() + File.pathSeparator
						+ new File("target/test-classes").getAbsolutePath(),
				main.getName()));
		cmd.addAll(Arrays.asList(args));
		File out = new File(home, "out.txt");
		// stderr is merged into out.txt, and the child runs with the home folder as its working
		// directory.
		Process p = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true)
				.redirectOutput(out).start();
		// A child that hangs is killed after 120 seconds and fails the test.
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("child JVM did not end: " + cmd);
		}
		ChildJvm result = new ChildJvm();
		result.exitCode = p.exitValue();
		// The output is read as UTF-8.
		result.output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		return result;
	}
}
