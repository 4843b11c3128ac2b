package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class WidgetsTest {
	@Test
	public void floodGuardRefusesThirdSameLineOnly() {
		FloodGuard guard = new FloodGuard(new Start());
		assertTrue(guard.allow("hello", false, false));
		assertTrue(guard.allow("hello", false, false));
		assertFalse(guard.allow("  HELLO ", false, false));
		assertTrue(guard.allow("goodbye", false, false));
		assertTrue("forced lines pass", guard.allow("hello", true, false));
	}

	@Test
	public void menuButtonCentreFlagCentresItsLabel() throws Exception {
		BufferedImage image = new BufferedImage(300, 30, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> {
			MenuButton label = new MenuButton("MMMM");
			label.toggleFlag(0x40000);
			label.setForeground(Color.black);
			label.setBounds(0, 0, 300, 30);
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, 300, 30);
			label.paint(g);
			g.dispose();
		});
		int left = 300, right = -1;
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 30; y++) {
				if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
					left = Math.min(left, x);
					right = x;
				}
			}
		}
		assertTrue("no text drawn", right > left);
		assertEquals(left, 299 - right, 4);
	}
}
