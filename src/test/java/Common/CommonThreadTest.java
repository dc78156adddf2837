package Common;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import org.junit.jupiter.api.Test;

class CommonThreadTest {

	@Test
	void ActionRunsAfterNotifyAndStopEndsTheThread() throws Exception {
		Object resultMonitor = new Object();
		CommonThread thread = new CommonThread(new Object(), resultMonitor);
		thread.SetAction(params -> (Integer) params[0] + (Integer) params[1]);
		thread.start();
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			synchronized (resultMonitor) {
				thread.Notify(2, 3);
				resultMonitor.wait();
			}
		});
		assertEquals(5, thread.Result());
		assertFalse(thread.IsActionAllowed());

		thread.Stop();
		thread.Notify();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
