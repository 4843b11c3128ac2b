package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Vector;

public class TextRenderer {
	public static Rectangle drawText(Graphics2D g, float alpha, String text,
			int xOff, int yOff, int sizeMod, int fontSize, boolean bold,
			boolean underline, Color fg, Color bg) {
		if (bg == null) {
			int brightness = TextRenderer.brightness(fg);
			if (brightness >= 384) {
				bg = Color.black;
			} else {
				bg = Color.white;
			}
		}

		TextRenderer.drawTextLine(g, alpha, text, xOff, yOff, sizeMod,
				fontSize, bold, underline, fg, bg, true);
		return TextRenderer.drawTextLine(g, alpha, text, xOff, yOff,
				sizeMod, fontSize, bold, underline, fg, bg, false);
	}

	private static Rectangle drawTextLine(Graphics2D g, float alpha,
			String text, int xOff, int yOff, int sizeMod, int fontSize,
			boolean bold, boolean underline, Color fg, Color bg, boolean shadow) {
		int x;
		int y = yOff;
		int w;
		int i;
		Rectangle outRect;
		Graphics2D g2d = g;
		g2d.setFont(GraphicsUtil.createFont(bold, false, fontSize));
		String[] lines = text.split(StringTable.getString(2161), -1);
		if (lines.length > 1) {
			outRect = new Rectangle();
			int h = g.getFontMetrics().getHeight();
			y = yOff - h * (lines.length - 1) / 2;
			outRect.x = xOff;
			outRect.y = y;
			outRect.height = lines.length * h;
			int line = 0;
			while (line < lines.length) {
				Rectangle r = TextRenderer.drawTextLine(g2d, alpha, lines[line],
						xOff, y, sizeMod, fontSize, bold, underline, fg, bg,
						shadow);
				outRect.width = Math.max(outRect.width, r.width);
				outRect.x = Math.min(outRect.x, r.x);
				y += h;
				++line;
			}
			return outRect;
		}

		// an optional alignment prefix selects how the line is placed around xOff
		String align = StringTable.getString(2163);
		if (text.matches(StringTable.getString(2165))) {
			align = text.split(StringTable.getString(2170), 2)[0].toUpperCase();
			text = text.split(StringTable.getString(2170), 2)[1];
		}

		w = g.getFontMetrics().stringWidth(text);
		x = StringTable.getString(2172).equals(align) ? xOff
				: StringTable.getString(2163).equals(align) ? xOff - w / 2 : xOff - w;
		if (underline) {
			float yPlus = 1.0f;
			float strokeWidth = bold ? 1.0f : 1.0f;
			if (shadow) {
				g2d.setStroke(new BasicStroke(
						strokeWidth + sizeMod + sizeMod));
				g2d.setColor(bg);
				g2d.drawLine(x, (int) ((float) y + yPlus), x + w - 2,
						(int) ((float) y + yPlus));
			} else {
				g2d.setStroke(new BasicStroke(strokeWidth));
				g2d.setColor(fg);
				g2d.drawLine(x, (int) ((float) y + yPlus), x + w - 2,
						(int) ((float) y + yPlus));
			}
		}

		if (shadow) {
			g2d.setColor(bg);
			i = -sizeMod;

			while (i <= sizeMod) {
				for (int j = -sizeMod; j <= sizeMod; ++j) {
					if ((i | j) != 0) {
						ClientApplet.setNativeAlpha(g2d, alpha * alpha * alpha
								/ (1.5f + (float) (Math.abs(i) * Math.abs(j))));
						g2d.drawString(text, x + i, y + j);
					}
				}

				++i;
			}
		} else {
			ClientApplet.setNativeAlpha(g2d, alpha);
			g2d.setColor(fg);
			g2d.drawString(text, x, y);
		}

		return new Rectangle(x, y, w, g.getFontMetrics().getHeight());
	}

	public static int brightness(Color c) {
		return c.getRed() + c.getGreen() + c.getBlue();
	}

	public static String describeImageFlags(Image image) {
		int flags = Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null);
		Vector flagNames = new Vector();
		if ((flags & ImageObserver.WIDTH) != 0) {
			flagNames.add(StringTable.getString(2053));
		}

		if ((flags & ImageObserver.HEIGHT) != 0) {
			flagNames.add(StringTable.getString(2059));
		}

		if ((flags & ImageObserver.PROPERTIES) != 0) {
			flagNames.add(StringTable.getString(2066));
		}

		if ((flags & ImageObserver.SOMEBITS) != 0) {
			flagNames.add(StringTable.getString(2077));
		}

		if ((flags & ImageObserver.FRAMEBITS) != 0) {
			flagNames.add(StringTable.getString(2086));
		}

		if ((flags & ImageObserver.ALLBITS) != 0) {
			flagNames.add(StringTable.getString(2096));
		}

		if ((flags & ImageObserver.ERROR) != 0) {
			flagNames.add(StringTable.getString(2104));
		}

		if ((flags & ImageObserver.ABORT) != 0) {
			flagNames.add(StringTable.getString(2110));
		}

		return flagNames.toString();
	}
}
