package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class ChatEndToEndTest extends RoomFixture {

	static void type(Start applet, String line) throws Exception {
		EventQueue.invokeAndWait(() -> room(applet).submitCommand(line, true, false));
	}

	static ActionButton find(Container in, String text) {
		for (Component c : in.getComponents()) {
			if (c instanceof ActionButton && text.equals(((ActionButton) c).getText())) {
				return (ActionButton) c;
			}
			ActionButton inside = c instanceof Container ? find((Container) c, text) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	@Test
	public void kickLocksTheInputAndRejoinJoinsAgain() throws Exception {
		type(alice, "/kick bob");
		AppletHost.await(() -> !room(bob).isInputEditable() && find(room(bob), "Rejoin") != null
				&& room(alice).getPrimaryPanel().getItemCount() == 1);
		EventQueue.invokeAndWait(() -> {
			ActionButton rejoin = find(room(bob), "Rejoin");
			for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				rejoin.dispatchEvent(new MouseEvent(rejoin, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		AppletHost.await(() -> room(bob).isInputEditable() && room(alice).getPrimaryPanel().getItemCount() == 2);
	}

	@Test
	public void closingTheWindowSendsItsGeometry() throws Exception {
		EventQueue.invokeAndWait(() -> room(bob).dispose());
		AppletHost.await(() -> {
			for (Object sent : server.received.toArray()) {
				DataRecord record = (DataRecord) sent;
				// the text size is unchanged
				if (record.isNamed("geometry") && "lobby".equals(record.getString("session")) && record.getInt("size") == -100) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void serverRecordsDecorateUsersAndRunEffects() throws Exception {
		type(alice, "/decorate glow bob");
		AppletHost.await(() -> bob.glowUsers.containsKey("bob") && alice.glowUsers.containsKey("bob"));
		java.lang.reflect.Field overlays = GraphicsUtil.class.getDeclaredField("overlays");
		overlays.setAccessible(true);
		type(alice, "/effect banner text=hi#there");
		AppletHost.await(() -> ((java.util.Hashtable) overlays.get(room(bob).getMainView())).get("banner") instanceof TextBanner);
	}

	@Test
	public void thePageLogsInWithItsNameIntoTheSuggestedRoom() throws Exception {
		Start carol = new Start();
		AppletHost host = new AppletHost(server, "");
		host.params.remove("nick");
		carol.setStub(host);
		carol.init();
		carol.start();
		try {
			assertTrue(carol.setSuggestedChannel("garden"));
			AppletHost.await(() -> carol.isOnline());
			carol.tryAutoLogin("carol", "secret");
			AppletHost.await(() -> carol.activeDialogs.get("garden") != null && carol.hasActiveGroups());
			assertFalse(carol.setSuggestedChannel("garden"));
		} finally {
			carol.stop();
			carol.destroy();
		}
	}
}
