package unnamed;

import java.applet.Applet;
import java.text.Normalizer;
import java.util.Vector;

/**
 * The chat client applet: it owns the server link, opens the windows and
 * feeds them. {@link Start} is its concrete form.
 */
public abstract class ClientApplet extends Applet
{
	/**
	 * true to log debug output
	 */
	public static boolean debug;

	/**
	 * @return a monotonic time in nanoseconds, the clock of every {@link DelayedTask}
	 */
	public static long getNanoTime()
	{
		return System.nanoTime();
	}

	/**
	 * Write a line to the client's log.
	 */
	public static void appendLog(String line)
	{
		System.out.println(line);
	}

	public static void logStackTrace(Throwable t)
	{
		appendLog(TextUtils.stackTraceToString(t));
	}

	public static void debugException(Throwable t)
	{
		if (debug)
		{
			logStackTrace(t);
		}
	}

	/**
	 * The length prefix of a packet, as {@link SocketConnection} reads it:
	 * one byte for up to 128 bytes, else a byte holding the count of extra
	 * bytes and the low 5 bits, then the rest little-endian.
	 *
	 * @param length of the packet body, at least 1
	 * @return the prefix bytes
	 */
	public static byte[] encodeLength(int length)
	{
		int n = length - 1;
		if (n < 128)
		{
			return new byte[] { (byte) n };
		}
		int extra = 1;
		while ((n >>> 5) >= 1 << (8 * extra))
		{
			extra++;
		}
		byte[] prefix = new byte[extra + 1];
		prefix[0] = (byte) (0x80 | (extra << 5) | (n & 0x1F));
		for (int i = 1; i <= extra; i++)
		{
			prefix[i] = (byte) (n >>> (5 + 8 * (i - 1)));
		}
		return prefix;
	}

	/**
	 * @return the text in Unicode composed form, or null for null
	 */
	public static String normalizeText(String text)
	{
		return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC);
	}

	/**
	 * Split the text at each separator, keeping empty parts.
	 */
	public static String[] splitString(String text, char separator)
	{
		Vector parts = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1)
		{
			parts.addElement(text.substring(start, end));
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Log an error with its stack trace.
	 *
	 * @param where the error happened
	 * @param t the error, or null
	 * @param detail more text, or null
	 */
	public void reportError(String where, Throwable t, String detail)
	{
		appendLog(where + (detail == null ? "" : StringTable.get(5313) + detail));
		if (t != null)
		{
			logStackTrace(t);
		}
	}

	/**
	 * Called over and over by a {@link PollingThread} started with this applet.
	 *
	 * @param key the thread was started with
	 * @param nextDelayMs its first element is the wait in ms before the next poll
	 */
	public abstract void poll(Object key, long[] nextDelayMs);
}
