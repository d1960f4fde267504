/*
 * Runs one no-argument method of a configured class and writes the String it returns, or the text
 * of any exception, to a result file. main reads every setting through getParameter, where an
 * environment variable wins over a system property with the same key. It then prepares an optional
 * monitor class through the system class loader, and only after that loads and invokes the target.
 */
package runner;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

public class Executor {
	public final static String ID_CLZ_NAME = "mujava.original.class";
	public final static String ID_METHOD_NAME = "mujava.original.method";
	public final static String ID_MONITOR_NAME = "mujava.original.monitor";
	public final static String ID_RESULT = "mujava.original.result";

	public final static String ID_SIZE_CHANGEPOINT = "mujava.size.changepoint";
	private static String resultFile;
	private static String cName;
	private static String monitorName;
	private static String mName;
	private static int changePointSize = -1;

	/**
	 * Example: if the environment has no entry for the key but the JVM was started with a -D
	 * property of that name, the property value is returned; with neither, null.
	 */
	static String getParameter(final String key) {
		Map<String, String> env = System.getenv();
		String value = env.get(key);
		if (value == null) {
			value = System.getProperty(key);
		}
		return value;
	}

	private static void initializeParameters() {
		cName = Executor.getParameter(ID_CLZ_NAME);
		mName = Executor.getParameter(ID_METHOD_NAME);
		monitorName = Executor.getParameter(ID_MONITOR_NAME);
		// Reset to -1 so that a missing or non-numeric value leaves the monitor's array size
		// untouched, because setupClassLoader only applies values above zero.
		changePointSize = -1;
		String changePointStr = Executor.getParameter(ID_SIZE_CHANGEPOINT);
		if (changePointStr != null) {
			try {
				changePointSize = Integer.parseInt(changePointStr);
			} catch (final NumberFormatException e) {
				// ignore
			}
		}
		resultFile = getParameter(ID_RESULT);
	}

	public static void main(final String[] args) {
		initializeParameters();
		final ClassLoader loader = setupClassLoader(monitorName, changePointSize);
		try {
			final Class<?> clz = loader.loadClass(cName);
			// The target class needs a public no-argument constructor and the method must return a
			// String; otherwise the exception path writes the failure text as the result.
			final Object obj = clz.newInstance();
			final Method method = clz.getMethod(mName);
			setResult(resultFile, (String) method.invoke(obj));
		} catch (final Exception e) {
			e.printStackTrace();
			setResult(resultFile, e.toString());
		}
	}

	private static void setResult(final String fileName, final String str) {
		if (fileName == null || fileName.isEmpty()) {
			return;
		}
		// The file is opened without append, so this result replaces any earlier content.
		try (FileOutputStream fos = new FileOutputStream(fileName); FileChannel foc = fos.getChannel()) {
			final byte[] bytes = str.getBytes("UTF-8");
			final ByteBuffer buf = ByteBuffer.wrap(bytes);
			foc.write(buf);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The monitor is prepared before the target class is loaded; any failure here is swallowed and
	 * the system loader is still returned.
	 */
	private static ClassLoader setupClassLoader(final String monitorName, final int changePointSize) {
		final ClassLoader loader = ClassLoader.getSystemClassLoader();
		try {
			if (monitorName != null && !monitorName.isEmpty()) {
				final Class<?> monitorClz = loader.loadClass(monitorName);
				if (changePointSize > 0) {
					final Method setMethod = monitorClz.getMethod("initArraySize", int.class);
					setMethod.invoke(null, changePointSize);
				}
				final Method instanceMethod = monitorClz.getMethod("getInstance");
				instanceMethod.invoke(null);
			}
		} catch (final Exception e) {
			// ignore
		}
		return loader;
	}
}
