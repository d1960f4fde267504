/*
 * Drives Executor.main through system properties that name a class, a method, an optional monitor
 * class and size, and a result file, then reads that file to see what was written. The run helper
 * sets the class, method and result keys, and clearParameters removes all five keys after every
 * test. One test instead starts a separate JVM, giving the method name both as a -D property and
 * as an environment variable. Monitor's static call list records the order in which Executor calls
 * it.
 */
package runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecutorTest {
	/**
	 * A caller's monitor class: records the calls that Executor makes on it.
	 */
	public static class Monitor {
		/**
		 * Static and shared across runs, so the monitor test clears it between its two phases.
		 */
		static final List<String> calls = new ArrayList<>();

		public static void initArraySize(final int size) {
			calls.add("initArraySize " + size);
		}

		public static Monitor getInstance() {
			calls.add("getInstance");
			return new Monitor();
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File result;

	@After
	public void clearParameters() {
		// System properties are JVM-wide; without this, a key set by one test would leak into the
		// next.
		for (final String key : new String[] { Executor.ID_CLZ_NAME, Executor.ID_METHOD_NAME, Executor.ID_MONITOR_NAME,
				Executor.ID_SIZE_CHANGEPOINT, Executor.ID_RESULT }) {
			System.clearProperty(key);
		}
	}

	private String run(final String methodName) throws Exception {
		// A fresh empty file per run, so each read shows only that run's output.
		this.result = this.folder.newFile();
		System.setProperty(Executor.ID_CLZ_NAME, Target.class.getName());
		System.setProperty(Executor.ID_METHOD_NAME, methodName);
		System.setProperty(Executor.ID_RESULT, this.result.getPath());
		Executor.main(new String[0]);
		return Files.readString(this.result.toPath());
	}

	private static String folderOf(final Class<?> clz) throws Exception {
		// The folder or jar each class was loaded from, so the child JVM can find both Executor
		// and Target.
		return new File(clz.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	@Test
	public void startedAsAProgramItWritesTheReturnValueAndTheEnvironmentWins() throws Exception {
		final File resultFile = new File(this.folder.getRoot(), "result");
		final ProcessBuilder builder = new ProcessBuilder(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				folderOf(Executor.class) + File.pathSeparator + folderOf(Target.class),
				"-D" + Executor.ID_CLZ_NAME + "=" + Target.class.getName(), "-D" + Executor.ID_METHOD_NAME + "=fail",
				"-D" + Executor.ID_RESULT + "=" + resultFile.getPath(), "runner.Executor");
		// The -D property says fail and the environment says hello; expecting "hello" with exit
		// code 0 shows the environment value is used.
		builder.environment().put(Executor.ID_METHOD_NAME, "hello");
		builder.inheritIO();
		assertEquals(0, builder.start().waitFor());
		assertEquals("hello", Files.readString(resultFile.toPath()));
	}

	@Test
	public void failuresLeaveTheExceptionTextAndWithoutResultKeyNothingIsWritten() throws Exception {
		// Target.fail throws inside the reflective call; the expected text is the wrapper
		// exception's name alone.
		assertEquals("java.lang.reflect.InvocationTargetException", run("fail"));
		assertEquals("java.lang.NoSuchMethodException: runner.Target.missing()", run("missing"));
		// number returns an Integer, so turning the result into a String fails.
		assertTrue(run("number").startsWith("java.lang.ClassCastException: class java.lang.Integer"));

		System.clearProperty(Executor.ID_RESULT);
		System.setProperty(Executor.ID_METHOD_NAME, "hello");
		Executor.main(new String[0]);
		// this.result is still the file from the number run; finding its old text shows the run
		// without a result key wrote nothing.
		assertTrue(Files.readString(this.result.toPath()).startsWith("java.lang.ClassCastException"));
	}

	@Test
	public void monitorGetsTheSizeBeforeGetInstanceOnlyWhenTheSizeIsAboveZero() throws Exception {
		System.setProperty(Executor.ID_MONITOR_NAME, Monitor.class.getName());
		System.setProperty(Executor.ID_SIZE_CHANGEPOINT, "8");
		assertEquals("hello", run("hello"));
		assertEquals(Arrays.asList("initArraySize 8", "getInstance"), Monitor.calls);

		Monitor.calls.clear();
		// An unparsable size, like a cleared one below, is expected to skip initArraySize and only
		// call getInstance.
		System.setProperty(Executor.ID_SIZE_CHANGEPOINT, "eight");
		run("hello");
		System.clearProperty(Executor.ID_SIZE_CHANGEPOINT);
		run("hello");
		assertEquals(Arrays.asList("getInstance", "getInstance"), Monitor.calls);
	}
}
