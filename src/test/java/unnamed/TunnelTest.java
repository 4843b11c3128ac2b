package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

import standin.ChatServer;

public class TunnelTest {
	@Test
	public void clientBehindClosedPortChatsThroughTheTunnel() throws Exception {
		ChatServer server = new ChatServer(0);
		int tunnelPort = server.startTunnel(0);
		int closedPort;
		try (ServerSocket probe = new ServerSocket(0)) {
			closedPort = probe.getLocalPort();
		}
		Start bob = AppletHost.start(server, "bob");
		Start alice = new Start();
		AppletHost host = new AppletHost(server, "alice");
		host.params.put("port", String.valueOf(closedPort));
		host.params.put("tunnel", "http://127.0.0.1:" + tunnelPort + "/");
		alice.setStub(host);
		alice.init();
		alice.start();
		try {
			AppletHost.await(() -> RoomFixture.room(alice) != null && RoomFixture.room(bob) != null
					&& RoomFixture.room(bob).getPrimaryPanel().getItemCount() == 2);
			java.awt.EventQueue.invokeAndWait(() -> RoomFixture.room(alice).submitCommand("through the tunnel", true, false));
			AppletHost.await(() -> AppletHost.shown(RoomFixture.room(bob).getMainView()).contains("alice: through the tunnel"));
			java.awt.EventQueue.invokeAndWait(() -> RoomFixture.room(bob).submitCommand("and back", true, false));
			AppletHost.await(() -> AppletHost.shown(RoomFixture.room(alice).getMainView()).contains("bob: and back"));
		} finally {
			for (Start applet : new Start[] { alice, bob }) {
				applet.stop();
				applet.destroy();
			}
			server.close();
		}
	}
}
