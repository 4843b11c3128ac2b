package unnamed;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import standin.ChatServer;

/** Starts the applet the way the host does (params, init, start) against a stand-in server. */
public class AppletHost implements AppletStub {
	final Hashtable<String, String> params = new Hashtable<String, String>();
	/** The folder the images load from. */
	File codebase = new File("web/");

	AppletHost(ChatServer server, String nick) {
		params.put("host", "127.0.0.1");
		params.put("port", String.valueOf(server.getPort()));
		params.put("nick", nick);
		params.put("channel", "lobby");
	}

	static Start start(ChatServer server, String nick) {
		Start applet = new Start();
		applet.setStub(new AppletHost(server, nick));
		applet.init();
		applet.start();
		return applet;
	}

	/** Wait until the condition holds, on the event thread. */
	static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			final boolean[] ok = new boolean[1];
			final Exception[] failure = new Exception[1];
			java.awt.EventQueue.invokeAndWait(() -> {
				try {
					ok[0] = condition.call();
				} catch (Exception e) {
					failure[0] = e;
				}
			});
			if (ok[0]) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** The plain text of the lines a view shows. */
	static String shown(GraphicsUtil view) throws Exception {
		java.lang.reflect.Field lines = GraphicsUtil.class.getDeclaredField("lines");
		lines.setAccessible(true);
		StringBuilder text = new StringBuilder();
		for (Object line : ((java.util.Vector) lines.get(view)).toArray()) {
			java.lang.reflect.Field plain = line.getClass().getDeclaredField("plain");
			plain.setAccessible(true);
			text.append(plain.get(line)).append('\n');
		}
		return text.toString();
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return getCodeBase(); }
	public URL getCodeBase() {
		try {
			return codebase.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) {}
}
