package Common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes the log of the library to the console: one line a message, with the time and the level.
 */
public final class AtolaLogger {

	private AtolaLogger() { }

	private static void Log(String level, String message) {
		WriteToConsole(Helper.GetCurrentTimeAsString() + " " + level + " " + message);
	}

	private static void Log(String level, Exception exception) {
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		Log(level, stackTrace.toString());
	}

	public static void Write(String message) {
		Log("DEBUG", message);
	}

	public static void Write(Exception exception) {
		Log("DEBUG", exception);
	}

	public static void WriteInfo(String message) {
		Log("INFO", message);
	}

	public static void WriteWarning(Exception exception) {
		Log("WARNING", exception);
	}

	public static void WriteError(String message) {
		Log("ERROR", message);
	}

	public static void WriteError(Exception exception) {
		Log("ERROR", exception);
	}

	public static void WriteCritical(String message) {
		Log("CRITICAL", message);
	}

	public static void WriteToConsole(String text) {
		System.out.println(text);
	}
}
