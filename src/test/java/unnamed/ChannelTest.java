package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The room's user list (Channel): rows, clicks, decorated names and overlay effects. */
public class ChannelTest extends RoomFixture {

	ChatWindow room() {
		return (ChatWindow) alice.activeDialogs.get("lobby");
	}

	Channel list() {
		return room().getPrimaryPanel();
	}

	/** The list as it paints now (its paint is synchronized, like its changes). */
	BufferedImage shot() {
		Channel.ListCanvas canvas = list().canvas;
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		canvas.paint(g);
		g.dispose();
		return image;
	}

	/** The leftmost and rightmost columns of row {@code row} that differ from the list's background. */
	static int[] ink(BufferedImage image, int row, int rowHeight) {
		int background = image.getRGB(image.getWidth() / 2, image.getHeight() - 10), left = -1, right = -1;
		for (int y = 2 + row * rowHeight; y < 2 + (row + 1) * rowHeight; y++) {
			for (int x = 3; x < image.getWidth() - 3; x++) {
				if (image.getRGB(x, y) != background) {
					left = left < 0 ? x : Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		return new int[] { left, right };
	}

	static boolean rowDiffers(BufferedImage a, BufferedImage b, int row, int rowHeight) {
		for (int y = 2 + row * rowHeight; y < 2 + (row + 1) * rowHeight; y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				if (a.getRGB(x, y) != b.getRGB(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void rowsShowNamesAndLabelsInOrder() throws Exception {
		EventQueue.invokeAndWait(() -> {
			list().addItem("carol\naway", Color.black, room().plainFont, null);
			list().addItem("dave\n\nDave the Great", Color.black, room().plainFont, null);
		});
		assertEquals(Arrays.asList("alice", "bob", "carol", "dave"), Arrays.asList(list().getItems()));
		String[] labels = { "alice", "bob", "carol (away)", "Dave the Great" };
		assertEquals(Arrays.asList(labels), list().canvas.labels);
		BufferedImage image = shot();
		FontMetrics metrics = list().canvas.getFontMetrics(room().plainFont);
		int rowHeight = list().canvas.getRowHeight();
		for (int row = 0; row < labels.length; row++) {
			int[] ink = ink(image, row, rowHeight);
			assertEquals(labels[row], metrics.stringWidth(labels[row]), ink[1] - ink[0], 4);
		}
		assertEquals(-1, ink(image, labels.length, rowHeight)[0]);
	}

	@Test
	public void clickAndDoubleClickFireTheirLetterAndName() throws Exception {
		Vector<String> fired = new Vector<String>();
		ActionListener room = list().listener;
		list().listener = e -> {
			assertEquals(ActionEvent.ACTION_PERFORMED, e.getID());
			fired.add(e.getActionCommand());
			room.actionPerformed(e);
		};
		Channel.ListCanvas canvas = list().canvas;
		int y = canvas.getRowHeight() * 3 / 2;
		EventQueue.invokeAndWait(() -> {
			for (int clicks = 1; clicks <= 2; clicks++) {
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 20, y, clicks, false));
				if (clicks == 1) {
					assertEquals(Arrays.asList("bob"), Arrays.asList(list().getSelectedItems()));
				}
			}
		});
		assertEquals(Arrays.asList("lbob", "Lbob"), fired);
		// the room answers a double click with a private talk
		AppletHost.await(() -> PrivateChatWindow.findByName("bob") != null);
		EventQueue.invokeAndWait(() -> list().deselectItem("bob"));
		assertEquals(0, list().getSelectedItems().length);
	}

	@Test
	public void hoveringARowShowsItsNameInARoundedFrameAboveTheRoom() throws Exception {
		Channel.ListCanvas canvas = list().canvas;
		Container above = room().getContainer();
		int y = canvas.getRowHeight() * 3 / 2;
		EventQueue.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 20, y, 0, false)));
		// ShapeBuilder's strips, and on top the view with the text
		Component[] shown = above.getComponents();
		assertTrue(shown.length > 3 && shown[1] instanceof SegmentPanel && shown[0].isShowing());
		assertEquals("bob\n", AppletHost.shown((GraphicsUtil) shown[0]));
		EventQueue.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_EXITED, 0, 0, -1, -1, 0, false)));
		assertEquals(1, above.getComponentCount());
	}

	@Rule
	public TemporaryFolder art = new TemporaryFolder();

	/** A frame shown before its tiles have loaded is drawn whole once they are in: each strip, not only the text's. */
	@Test
	public void aTooltipsFrameIsDrawnWholeOnceItsTilesArrive() throws Exception {
		BufferedImage green = ImagesTest.solid(Color.green, 6, 6, BufferedImage.TYPE_INT_RGB);
		for (String tile : new String[] { "tl", "t", "tr", "l", "c", "r", "bl", "b", "br" }) {
			File file = new File(art.getRoot(), "img/basic/tooltip_" + tile + ".gif");
			file.getParentFile().mkdirs();
			ImageIO.write(green, "gif", file);
		}
		Start carol = new Start();
		AppletHost host = new AppletHost(server, "carol");
		host.codebase = art.getRoot();
		carol.setStub(host);
		carol.init();
		carol.start();
		try {
			AppletHost.await(() -> room(carol) != null && room(carol).isShowing() && room(carol).getPrimaryPanel().getItemCount() == 3);
			Channel.ListCanvas canvas = room(carol).getPrimaryPanel().canvas;
			int y = canvas.getRowHeight() * 3 / 2;
			EventQueue.invokeAndWait(() -> {
				room(carol).toFront();
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, 20, y, 0, false));
			});
			Robot robot = new Robot();
			AppletHost.await(() -> {
				int strips = 0;
				for (Component c : room(carol).getContainer().getComponents()) {
					if (c instanceof SegmentPanel) {
						Point at = c.getLocationOnScreen();
						if (!robot.getPixelColor(at.x + 1, at.y + c.getHeight() / 2).equals(Color.green)) {
							return false;
						}
						strips++;
					}
				}
				return strips > 2;
			});
		} finally {
			carol.stop();
			carol.destroy();
		}
	}

	@Test
	public void decoratedUsersAreDrawnByTheirDecorator() throws Exception {
		int rowHeight = list().canvas.getRowHeight();
		BufferedImage plain = shot();
		String[] tables = { "tiles", "pulse", "flag", "sparkle", "badge" };
		Hashtable[] held = { alice.tileUsers, alice.pulseUsers, alice.flagUsers, alice.sparkleUsers, alice.badgeUsers };
		for (int i = 0; i < tables.length; i++) {
			Hashtable users = held[i];
			alice.sendFrameCommand("lobby", "/decorate " + tables[i] + " bob");
			// the badge art loads in the background: its first frames are plain
			AppletHost.await(() -> users.containsKey("bob") && rowDiffers(plain, shot(), 1, rowHeight));
			users.clear();
		}
		// a name that names no decoration decorates nothing
		alice.sendFrameCommand("lobby", "/decorate Glow bob");
		alice.sendFrameCommand("lobby", "/decorate glow carol");
		AppletHost.await(() -> alice.glowUsers.containsKey("carol"));
		assertFalse(rowDiffers(plain, shot(), 1, rowHeight));
		// a name whose hash is Integer.MIN_VALUE gets its tiles drawn too, with nothing logged
		Start odd = AppletHost.start(server, "GydZG_");
		PrintStream out = System.out;
		try {
			alice.sendFrameCommand("lobby", "/decorate tiles GydZG_");
			AppletHost.await(() -> list().getItemCount() == 3 && alice.tileUsers.containsKey("GydZG_"));
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			System.setOut(new PrintStream(log, true));
			shot();
			assertEquals("", log.toString());
		} finally {
			System.setOut(out);
			odd.stop();
			odd.destroy();
		}
	}

	@Test
	public void overlayRunsItsFramesAndIsRemovedWhenItEnds() throws Exception {
		java.lang.reflect.Field field = Channel.class.getDeclaredField("overlays");
		field.setAccessible(true);
		Hashtable overlays = (Hashtable) field.get(list());
		alice.sendFrameCommand("lobby", "/effect track from=alice to=bob speed=200");
		SpriteEffect[] track = new SpriteEffect[1];
		AppletHost.await(() -> (track[0] = (SpriteEffect) overlays.get("track")) != null);
		// its phases take 6 s; only the frames the list asks for itself can end it
		AppletHost.await(() -> overlays.isEmpty());
		assertTrue(track[0].elapsedMillis() >= 6000);
	}
}
