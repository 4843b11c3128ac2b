package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The target game (CountdownGame on GameBase), started in the room window by the stand-in server's /game. */
public class GameTest extends RoomFixture {
	ChatWindow room;
	DocumentCanvas stage;

	protected boolean withBob() {
		return false;
	}

	@Before
	public void setUp() {
		room = room(alice);
	}

	Vector targets() {
		return stage.findItems(i -> ((CanvasItem) i).getName() != null && ((CanvasItem) i).getName().startsWith("target")
				&& ((CanvasItem) i).y > 40);
	}

	/** Press and release the mouse on an item of the scaled stage. */
	void click(CanvasItem item) {
		DocumentTest.clickAt(stage, Math.round(item.x * stage.getWidth() / 800f), Math.round(item.y * stage.getHeight() / 600f));
	}

	Set<Integer> sentIds() {
		Set<Integer> ids = new HashSet<Integer>();
		for (Object r : server.received.toArray()) {
			if (((DataRecord) r).isNamed("gameclicks") && "lobby".equals(((DataRecord) r).getString("session"))) {
				ids.addAll(((DataRecord) r).getValues("targets"));
			}
		}
		return ids;
	}

	/** The names of the targets on the stage. */
	Set<String> names() {
		Set<String> names = new HashSet<String>();
		for (Object i : stage.findItems(i -> ((CanvasItem) i).getName() != null && ((CanvasItem) i).getName().startsWith("target"))) {
			names.add(((CanvasItem) i).getName());
		}
		return names;
	}

	/** The text a label shows. */
	static String text(CanvasItem label) throws Exception {
		java.lang.reflect.Field text = TextLabel.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(label);
	}

	@Test
	public void aRoundCountsTwoClicksAndSendsTheirIds() throws Exception {
		alice.sendFrameCommand("lobby", "/game 8000 4");
		AppletHost.await(() -> {
			for (Component c : room.getBodyPanel().getComponents()) {
				if (c instanceof DocumentCanvas) {
					stage = (DocumentCanvas) c;
				}
			}
			return stage != null && targets().size() >= 2;
		});
		assertFalse("the room's view is hidden while playing", room.getBodyPanel().getComponent(0).isVisible());
		Set<Integer> clicked = new HashSet<Integer>();
		EventQueue.invokeAndWait(() -> {
			for (int k = 0; k < 2; k++) {
				// the click takes the topmost target there: the one aimed at, or one spawned later over it
				Set<String> gone = names();
				click((CanvasItem) targets().get(0));
				gone.removeAll(names());
				assertEquals(1, gone.size());
				clicked.add(Integer.valueOf(gone.iterator().next().substring("target".length())));
			}
		});
		assertEquals("Score: 2", text(stage.getItem("score")));
		AppletHost.await(() -> sentIds().equals(clicked));
		AppletHost.await(() -> stage.getItem("timeup") != null && stage.getItem("closebutton") != null);
		assertEquals("Time up!", text(stage.getItem("timeup")));
		EventQueue.invokeAndWait(() -> click(stage.getItem("closebutton")));
		AppletHost.await(() -> stage.getParent() == null && room.getBodyPanel().getComponent(0).isVisible());
		// the room's main panel is back in its place: it follows a resize
		Component main = room.getBodyPanel().getComponent(0);
		int width = main.getWidth();
		EventQueue.invokeAndWait(() -> room.setSize(room.getWidth() + 60, room.getHeight() + 40));
		AppletHost.await(() -> main.getWidth() == width + 60 && main.getSize().equals(room.getBodyPanel().getSize()));
	}
}
