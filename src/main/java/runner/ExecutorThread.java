/*
 * Runs a configured no-argument String method on its own thread and keeps the returned text, or
 * the exception text, in result for another thread to read. The constructor prepares the monitor
 * class in the creating thread. run then loads and invokes the target, brackets the call with
 * TimeTracker updates, clears running and wakes one thread waiting on the lock object.
 */
package runner;

import java.lang.reflect.Method;

public class ExecutorThread extends Thread {
	/**
	 * Does the same monitor setup as Executor, except that failures are printed rather than
	 * silently ignored; initArraySize runs only for a positive size and always before getInstance.
	 */
	private static ClassLoader loadInitialClasses(final String monitorName, final int changePointSize) {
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
			e.printStackTrace();
		}
		return loader;
	}

	Object lockObject = null;

	private String methodName = "";
	private String className = "";

	private ClassLoader loader = null;
	private volatile String result;
	private volatile boolean running = true;

	private TimeTracker tTracker = null;

	public ExecutorThread(final String monitorName, final int changePointSize, final String cName, final String mName,
			final TimeTracker tTracker) {
		this.loader = loadInitialClasses(monitorName, changePointSize);
		this.className = cName;
		this.methodName = mName;
		this.tTracker = tTracker;
	}

	public String getResult() {
		// Null until run has started, or when the method returned null.
		synchronized (this) {
			return this.result;
		}
	}

	public boolean isRunning() {
		return this.running;
	}

	@Override
	public void run() {
		if (this.tTracker != null) {
			this.tTracker.update();
		}
		this.running = true;
		if (this.loader == null) {
			this.loader = ClassLoader.getSystemClassLoader();
		}
		// Set to empty so that a reader during the call sees "" rather than null.
		this.result = "";

		try {
			final Class<?> clz = this.loader.loadClass(this.className);
			final Object obj = clz.newInstance();
			final Method method = clz.getMethod(this.methodName);
			this.result = (String) method.invoke(obj);
		} catch (final Exception e) {
			e.printStackTrace();
			this.result = e.toString();
		}
		if (this.tTracker != null) {
			this.tTracker.update();
		}
		// Cleared before the notify, so a woken waiter already sees the thread as not running.
		this.running = false;
		// When the thread has been interrupted no notify is sent, so a thread waiting on
		// lockObject is not woken from here.
		if (!this.isInterrupted()) {
			if (this.lockObject != null) {
				synchronized (this.lockObject) {
					this.lockObject.notify();
				}
			}
		}
	}

	public void setClassLoader(final ClassLoader loader) {
		this.loader = loader;
	}

	public void setClassName(final String className) {
		// Null or empty names are ignored, which keeps the name given to the constructor.
		if (className == null || className.isEmpty()) {
			return;
		}
		this.className = className;
	}

	public void setLockObject(final Object obj) {
		if (obj != null) {
			this.lockObject = obj;
		}
	}

	public void setMethodName(final String methodName) {
		if (methodName == null || methodName.isEmpty()) {
			return;
		}
		this.methodName = methodName;
	}
}
