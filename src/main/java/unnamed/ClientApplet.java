package unnamed;

import java.applet.Applet;
import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeSupport;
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
	 * true where images may be drawn mirrored (Java2D)
	 */
	public static boolean enabledA = true;

	/**
	 * The program's UI events and window changes, fired by the windows
	 */
	public static final PropertyChangeSupport changeSupport = new PropertyChangeSupport(ClientApplet.class);

	/**
	 * The frames the program opened, closed by {@link #closeAllFrames()}
	 */
	private static final Vector frames = new Vector();

	/**
	 * @return a monotonic time in nanoseconds, the clock of every {@link DelayedTask}
	 */
	public static long getNanoTime()
	{
		return System.nanoTime();
	}

	public static long getTimeMillis()
	{
		return System.currentTimeMillis();
	}

	public static void pause(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e) {}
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

	public static String joinStrings(String[] parts, char separator)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
			{
				text.append(separator);
			}
			text.append(parts[i]);
		}
		return text.toString();
	}

	/**
	 * Register a frame of the program, to be closed with the applet.
	 */
	public static void notifyFrame(Frame frame)
	{
		frames.addElement(frame);
	}

	/**
	 * Take a disposed window out of the frames the applet closes.
	 */
	public static void disposeAfterDelay(Container window)
	{
		frames.removeElement(window);
	}

	/**
	 * Close every frame the program opened.
	 */
	public void closeAllFrames()
	{
		Object[] open = frames.toArray();
		for (int i = 0; i < open.length; i++)
		{
			((Window) open[i]).dispose();
		}
		frames.removeAllElements();
	}

	public static void validateLater(final Component component)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				component.validate();
			}
		});
	}

	public static void invalidateLater(final Component component)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				component.invalidate();
				component.validate();
			}
		});
	}

	public static void repaintAll(Vector components)
	{
		for (int i = 0; i < components.size(); i++)
		{
			((Component) components.elementAt(i)).repaint();
		}
	}

	/**
	 * @return the top-level container of the component
	 */
	public static Container findRootContainer(Component component)
	{
		Container root = component instanceof Container ? (Container) component : component.getParent();
		while (root.getParent() != null)
		{
			root = root.getParent();
		}
		return root;
	}

	public static void bringFrameToFront(Component component)
	{
		Container root = findRootContainer(component);
		if (root instanceof Window)
		{
			((Window) root).toFront();
		}
	}

	public static void setNativeAlpha(Graphics g, float alpha)
	{
		((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0F, Math.min(1F, alpha))));
	}

	public static float getNativeAlpha(Graphics g)
	{
		Composite composite = ((Graphics2D) g).getComposite();
		return composite instanceof AlphaComposite ? ((AlphaComposite) composite).getAlpha() : 1F;
	}

	/**
	 * Scale what is drawn next; the same call again undoes a flip.
	 */
	public static void setNativeTransform(Graphics g, float sx, float sy)
	{
		((Graphics2D) g).scale(sx, sy);
	}

	/**
	 * @return the translation of the graphics' origin
	 */
	public static Point getNativeOffset(Graphics g)
	{
		AffineTransform transform = ((Graphics2D) g).getTransform();
		return new Point((int) transform.getTranslateX(), (int) transform.getTranslateY());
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
