/*
 * A TextPainter whose background pass sweeps a glow band across the text during the first five
 * seconds of every ten. It outlines the text through a moving one-pixel clip. The graphics color,
 * font and clip are saved first and restored afterwards, and the other hooks draw nothing.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class GlowTextEffect implements TextPainter {

	ClientApplet gfx;

	public GlowTextEffect(ClientApplet gfx) {
		this.gfx = gfx;
	}

	public boolean skipsBackground() {
		return false;
	}

	public boolean usesPlainText() {
		return true;
	}

	public boolean paintBackground(Graphics g, String name, String text, int top, int x, int viewWidth, Rectangle bounds,
			int left, int baseLine) {
		Color copy = g.getColor();
		Font fontCopy = g.getFont();
		Shape shapeCopy = g.getClip();

		int sweepTime = (int) (System.currentTimeMillis() % (1000 * 5l));
		int cycleTime = (int) (System.currentTimeMillis() % (10000 * 1l));
		// cycleTime is always either sweepTime or sweepTime plus 5000, so this returns early in
		// the second half of each 10 s cycle. For example, 7000 ms into a cycle gives sweepTime
		// 2000 and cycleTime 7000, so nothing is drawn.
		if (cycleTime > sweepTime)
			return true;
		FontMetrics f = g.getFontMetrics();

		int yOffset = baseLine;
		Rectangle glowZone = new Rectangle(bounds);
		glowZone.y = top - f.getHeight();
		glowZone.height = f.getHeight() * 3;

		// The band starts two widths left of the bounds and moves four widths every 5 s. With
		// width 100 and sweepTime 2500 it starts at 2, and the loop then moves it one pixel per
		// column.
		glowZone.x = (sweepTime * 4 * bounds.width / 5000 - bounds.width * 2) + 2;

		glowZone.width = 1;

		g.setColor(new Color(255, 255, 255, (int) (Math.min(255, (255 / (double) bounds.width)))));
		// Sweep a one-pixel clip across the text, outlining it brightest at the middle of the sweep
		for (int column = -bounds.width * 1 / 2; column < bounds.width * 1 / 2; column++) {
			double wideness = ((double) column / (bounds.width * 1 / 2));
			double angle = Math.abs(wideness);
			// Brightness and alpha fall linearly from 255 at the middle column to 0 at the ends.
			// With width 100, column -25 gives 128.
			int color = Math.min(255, Math.abs(255 - (int) (255 * angle)));
			glowZone.x++;

			g.setClip(glowZone);
			g.setColor(new Color(color, color, color, Math.min(255, Math.abs(255 - (int) (255 * angle)))));

			// The four one-pixel offsets outline the glyphs inside the current clip column.
			g.drawString(text, x + 1, yOffset);
			g.drawString(text, x - 1, yOffset);
			g.drawString(text, x, yOffset + 1);
			g.drawString(text, x, yOffset - 1);
		}
		g.setClip(shapeCopy);
		g.setFont(fontCopy);
		g.setColor(copy);

		return true;
	}

	public boolean paintText(Graphics g, String text, String name, int x, int y, Rectangle bounds) {
		return true;
	}

	public boolean paintOverlay(Graphics g, String text, String name, int x, int y, Rectangle bounds) {

		return true;
	}

	public boolean paintLast(Graphics g, String text, String name, int x, int y, Rectangle bounds, int iconsEnd) {
		return false;
	}

	public boolean redrawsIcons() {
		return false;
	}

	public boolean paintAfterIcons(Graphics g, String text, String name, int x, int y, Rectangle bounds, int iconsEnd) {
		return false;
	}

}
