package unnamed;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A strip of twinkling dots that drift to the right, drawn along the bottom
 * of a row of the user list ({@link Channel}). Not to be confused with
 * {@link Sparkle}, one confetti dot.
 */
public class SparkleEffect
{
	private final int patternWidth;
	private final int speed;
	private final int height;
	private final int[] dotX;
	private final int[] dotY;
	private final int[] phase;
	private int opacity = 255;

	/**
	 * @param patternWidth the dots repeat every this many pixels
	 * @param speed the drift in pixels per second
	 * @param count the number of dots in one pattern
	 * @param height of the strip
	 */
	public SparkleEffect(int patternWidth, int speed, int count, int height)
	{
		this.patternWidth = patternWidth;
		this.speed = speed;
		this.height = height;
		dotX = new int[count];
		dotY = new int[count];
		phase = new int[count];

		for (int index = 0; index < count; ++index)
		{
			dotX[index] = (int)(Math.random() * patternWidth);
			dotY[index] = (int)(Math.random() * height);
			phase[index] = (int)(Math.random() * 1000.0D);
		}
	}

	/** @param opacity 0 (invisible) to 255 */
	public void setOpacity(int opacity)
	{
		this.opacity = opacity;
	}

	public int getHeight()
	{
		return height;
	}

	public void draw(Graphics g, int x, int y, int width)
	{
		long now = System.currentTimeMillis();
		int shift = (int)(now * speed / 1000L % patternWidth);

		for (int start = x - patternWidth + shift; start < x + width; start += patternWidth)
		{
			for (int index = 0; index < dotX.length; ++index)
			{
				int dx = start + dotX[index];

				if (dx < x || dx >= x + width)
				{
					continue;
				}

				// each dot twinkles once a second, at its own phase
				double twinkle = Math.sin((now + phase[index]) % 1000L / 1000.0D * Math.PI);
				int alpha = (int)(opacity * twinkle * twinkle);

				if (alpha > 0)
				{
					g.setColor(new Color(255, 255, 160 + (int)(95 * twinkle), alpha));
					g.fillRect(dx, y + dotY[index], twinkle > 0.9D ? 2 : 1, twinkle > 0.9D ? 2 : 1);
				}
			}
		}
	}
}
