package runner;

/**
 * Keeps the times of its last two updates; the caller reads the milliseconds between them.
 */
public class TimeTracker {
	private long previousTime;
	private long lastTime;
	private int updates = 0;

	public synchronized void update() {
		this.previousTime = this.lastTime;
		this.lastTime = System.nanoTime();
		this.updates++;
	}

	/**
	 * @return the milliseconds between the last two updates, or -1 until it has been updated twice
	 */
	public synchronized long getElapsedTime() {
		// After one update previousTime is still zero, so a difference would mean nothing.
		if (this.updates < 2) {
			return -1;
		}
		// Nanoseconds to whole milliseconds, truncated: 2,999,999 ns gives 2.
		return (this.lastTime - this.previousTime) / 1000000;
	}
}
