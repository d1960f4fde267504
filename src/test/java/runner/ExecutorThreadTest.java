/*
 * Starts ExecutorThread on Target's methods and checks that a caller waiting on the lock object is
 * woken with the result already set and the thread no longer running, and that a TimeTracker
 * passed in spans at least the method's own sleep.
 */
package runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExecutorThreadTest {
	@Test
	public void theWokenCallerFindsTheResultAndTheThreadNoLongerRunning() throws Exception {
		// Repeated 500 times so an ordering race between setting the result and waking the caller
		// has many chances to show.
		for (int i = 0; i < 500; i++) {
			final ExecutorThread thread = new ExecutorThread(null, -1, Target.class.getName(), "hello", null);
			final Object lock = new Object();
			thread.setLockObject(lock);
			assertNull("no result before the run", thread.getResult());
			// Holding the lock before start means the thread cannot synchronize on it until wait
			// releases it, so a notify can't be missed.
			synchronized (lock) {
				thread.start();
				final long start = System.nanoTime();
				lock.wait(5000);
				// wait also returns on its 5 s timeout, so the elapsed time tells a real wake from
				// a timeout.
				assertTrue("woken before the timeout", System.nanoTime() - start < 5000000000L);
				assertFalse("still running on run " + i, thread.isRunning());
			}
			assertEquals("hello", thread.getResult());
		}
	}

	@Test
	public void theTimeTrackerHoldsTheMethodsRunningTime() throws Exception {
		final TimeTracker tracker = new TimeTracker();
		final ExecutorThread thread = new ExecutorThread(null, -1, Target.class.getName(), "sleep", tracker);
		thread.start();
		thread.join();
		assertEquals("slept", thread.getResult());
		assertTrue(tracker.getElapsedTime() >= Target.SLEEP_MILLIS);
	}
}
