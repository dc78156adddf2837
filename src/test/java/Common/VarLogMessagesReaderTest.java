package Common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class VarLogMessagesReaderTest {

	@Test
	void ParsersReceiveNewLines() throws Exception {
		// the device's system log is stood in by a file made here where it is missing
		File messages = new File("/var/log/messages");
		boolean made = messages.createNewFile();
		String line = "VarLogMessagesReaderTest " + System.nanoTime();
		CountDownLatch received = new CountDownLatch(1);
		VarLogMessagesReader reader = new VarLogMessagesReader();
		reader.RegisterParser(text -> {
			if (text.contains(line)) {
				received.countDown();
			}
		});
		reader.setDaemon(true);
		reader.start();
		try (FileWriter writer = new FileWriter(messages, true)) {
			writer.write(line + "\n");
		}
		try {
			assertTrue(received.await(10, TimeUnit.SECONDS));
		} finally {
			reader.Stop();
			ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
			if (made) {
				messages.delete();
			}
		}
	}
}
