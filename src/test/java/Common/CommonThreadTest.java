package Common;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import org.junit.jupiter.api.Test;

class CommonThreadTest {

	private static CommonThread RunOnce(IMethodInvoker action, Object... params) {
		Object resultMonitor = new Object();
		CommonThread thread = new CommonThread(new Object(), resultMonitor);
		thread.SetAction(action);
		thread.start();
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			synchronized (resultMonitor) {
				thread.Notify(params);
				resultMonitor.wait();
			}
		});
		return thread;
	}

	@Test
	void ActionRunsAfterNotifyAndStopEndsTheThread() throws Exception {
		CommonThread thread = RunOnce(params -> (Integer) params[0] + (Integer) params[1], 2, 3);
		assertEquals(5, thread.Result());
		assertFalse(thread.IsActionAllowed());

		thread.Stop();
		thread.Notify();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	void FailedActionStillWakesTheWaiter() {
		RuntimeException failure = new IllegalStateException("failed");
		CommonThread thread = RunOnce(params -> { throw failure; });
		assertSame(failure, thread.Result());
		assertFalse(thread.IsActionAllowed());
	}
}
