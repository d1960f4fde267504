package runner;

/**
 * A caller's class that the tests name at run time.
 */
public class Target {
	/**
	 * The thread test expects the tracked time to be at least this.
	 */
	static final long SLEEP_MILLIS = 50;

	public String hello() {
		return "hello";
	}

	public String fail() {
		throw new IllegalStateException("failed");
	}

	/**
	 * Returns a non-String, so the cast of the result fails.
	 */
	public Integer number() {
		return 42;
	}

	public String sleep() throws InterruptedException {
		Thread.sleep(SLEEP_MILLIS);
		return "slept";
	}
}
