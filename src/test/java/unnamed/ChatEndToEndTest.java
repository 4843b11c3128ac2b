package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ChatServer;

public class ChatEndToEndTest {
	ChatServer server;
	Start alice, bob;

	@Before
	public void setUp() throws Exception {
		server = new ChatServer(0);
		alice = AppletHost.start(server, "alice");
		bob = AppletHost.start(server, "bob");
	}

	@After
	public void tearDown() throws Exception {
		for (Start applet : new Start[] { alice, bob }) {
			applet.stop();
			applet.destroy();
		}
		server.close();
	}

	static ChatWindow room(Start applet) {
		return (ChatWindow) applet.activeDialogs.get("lobby");
	}

	@Test
	public void bothLogInAndSeeEachOther() throws Exception {
		AppletHost.await(() -> room(alice) != null && room(bob) != null
				&& room(alice).getPrimaryPanel().getItemCount() == 2 && room(bob).getPrimaryPanel().getItemCount() == 2);
		assertTrue(room(alice).isShowing());
	}
}
