package Common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class VarLogMessagesReaderTest {

	private static void Append(File file, String line) throws Exception {
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(line + "\n");
		}
	}

	@Test
	void ParsersReceiveNewLines() throws Exception {
		// the device's system log is stood in by a file made here where it is missing
		File messages = new File("/var/log/messages");
		boolean made = messages.createNewFile();
		String line = "VarLogMessagesReaderTest " + System.nanoTime();
		String again = line + " after tail ended";
		CountDownLatch received = new CountDownLatch(1);
		CountDownLatch receivedAgain = new CountDownLatch(1);
		VarLogMessagesReader reader = new VarLogMessagesReader();
		reader.RegisterParser(text -> {
			if (text.contains(again)) {
				receivedAgain.countDown();
			} else if (text.contains(line)) {
				received.countDown();
			}
		});
		reader.setDaemon(true);
		reader.start();
		Append(messages, line);
		try {
			assertTrue(received.await(10, TimeUnit.SECONDS));
			// the reader starts tail again when it ends
			ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
			Append(messages, again);
			assertTrue(receivedAgain.await(10, TimeUnit.SECONDS));
		} finally {
			reader.Stop();
			ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
			if (made) {
				messages.delete();
			}
		}
	}
}
