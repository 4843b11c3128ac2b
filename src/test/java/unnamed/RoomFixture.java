package unnamed;

import org.junit.After;
import org.junit.Before;

import standin.ChatServer;

/**
 * A stand-in server with alice (and bob, unless the test asks for alice
 * alone) logged in to the room lobby, started in that order the way the
 * host does; stopped after each test.
 */
public abstract class RoomFixture {
	protected ChatServer server;
	protected Start alice, bob;

	/** @return true to start bob too */
	protected boolean withBob() {
		return true;
	}

	@Before
	public void startClients() throws Exception {
		server = new ChatServer(0);
		alice = AppletHost.start(server, "alice");
		AppletHost.await(() -> room(alice) != null && room(alice).isShowing() && room(alice).getPrimaryPanel().getItemCount() == 1);
		if (withBob()) {
			bob = AppletHost.start(server, "bob");
			AppletHost.await(() -> room(bob) != null && room(bob).getPrimaryPanel().getItemCount() == 2
					&& room(alice).getPrimaryPanel().getItemCount() == 2);
		}
	}

	@After
	public void stopClients() throws Exception {
		for (Start applet : new Start[] { alice, bob }) {
			if (applet != null) {
				applet.stop();
				applet.destroy();
			}
		}
		server.close();
	}

	static ChatWindow room(Start applet) {
		return (ChatWindow) applet.activeDialogs.get("lobby");
	}
}
