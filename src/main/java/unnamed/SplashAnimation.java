/*
 * A timed splash effect. A glow and a star field fade in under a shared alpha, and the logo slides
 * down with that same alpha. Randomly chosen sprite frames and a flare then sweep along the bottom
 * until a final image takes over at the bottom-right. Millisecond constants are scaled by
 * 1_000_000 and compared with now(). Background threads load the frames and hand each new sprite
 * over through volatile fields that the drawing code reads.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class SplashAnimation extends AbstractEffect {

	final int fadeInStart = 7000;
	final int fadeInLength = 4000;
	final int holdLength = 15000;
	final int sweepLength = 10000;
	final int hideTime = 60000;
	/**
	 * endTime is 85 000 ms. The fade-out runs from 81 000 to 85 000 ms, the final image appears at
	 * 75 000 ms, and updateFrame returns true after 85 000 ms.
	 */
	final int endTime = hideTime + sweepLength + holdLength;
	final int stepSize = 500;
	final int barHeight = 135;
	final int barWidth = 90;
	final int maxY = 307;
	final int baseY = 187;

	final long fadeInEnd = getStartTime() + fadeInStart * 1_000_000l;
	final long fadeOutStart = getStartTime() + (endTime - fadeInLength) * 1_000_000l;
	final long sweepThreshold = getStartTime() + endTime * 1_000_000l;
	final long sweepEnd = getStartTime() + holdLength * 1_000_000l;
	final long finalStart = getStartTime() + (endTime - sweepLength) * 1_000_000l;
	Image logoImage, glowImage, starImage, flareImage, currentSprite, finalImage;
	volatile Image spriteImage;

	/**
	 * These are written by the loader thread and read while painting. sweepUntil starts at zero,
	 * so the first sprite pass starts a load.
	 */
	volatile long sweepBegin, sweepUntil, nextSwitch;
	volatile int lastFrameIndex = -1;
	String[] frameKeys = {
		StringTable.getStringById(4840),
		StringTable.getStringById(4882),
		StringTable.getStringById(4924),
		StringTable.getStringById(4966)
	};
	String finalKey = StringTable.getStringById(5008);

	int[] frameDurations = {
		1600, 1600, 1600, 1600
	};

	protected SplashAnimation(AppContext context, Hashtable initializationTable) {
		super(context, initializationTable);

		// Frame resources are requested on a separate thread, so the constructor waits only for
		// the four images it loads below.
		new Thread() {

			public void run() {
				for (int index = 0; index < frameKeys.length; index++) {
					loadResource(frameKeys[index]);
				}
			}
		} .start();
		logoImage = loadResource(StringTable.getStringById(5048)).getImage();
		glowImage = loadResource(StringTable.getStringById(5084)).getImage();
		flareImage = loadResource(StringTable.getStringById(5120)).getImage();
		starImage = loadResource(StringTable.getStringById(5156)).getImage();
	}

	public int getOffsetX() {
		return 0;
	}

	public int getOffsetY() {
		return 0;
	}

	public boolean needsRepaint() {
		return true;
	}

	@Override
	protected void drawFrame(Graphics g, int width, int height, ImageObserver observer) {
		drawGlow(g, width, height, observer);
		drawStars(g, width, height, observer);
	}

	@Override
	protected boolean updateFrame(Graphics g, int x, int y, int width, int height,
								  ImageObserver observer) {
		drawLogo(g, width, height, observer);
		drawSprite(g, width, height, observer);
		return now() > sweepThreshold;
	}

	private final void drawSprite(Graphics g, int width, int height, ImageObserver observer) {
		long time = now();
		if (time > finalStart) {
			if (finalImage == null)
				finalImage = loadResource(finalKey).duplicate().getImage();
			Image toDraw = finalImage;
			g.drawImage(toDraw, width - toDraw.getWidth(null), height - toDraw.getHeight(null), observer);
			cacheImage(toDraw);
		} else {
			// This maps the sprite's center from 140 px left of the panel to 140 px past its right
			// edge. With width 500, a value of 0.5 gives 180.
			int spriteX = (int) ((140 + width + 140) * millisPerItem(sweepEnd, hideTime)) - 140;

			cacheImage(flareImage);
			g.drawImage(flareImage, spriteX - flareImage.getWidth(null) / 2, height -
						flareImage.getHeight(null), observer);
			if (nextSwitch < time)
				currentSprite = null;

			// This fires 150 ms before the current sweep ends. The sprite on show becomes
			// currentSprite, and sweepUntil jumps 900 ms ahead so the load is not started twice.
			// For a 1600 ms frame begun at B, it fires at B+1450 ms. The new sprite appears at
			// least 150 ms later, and the old one is cleared 100 ms after that.
			if (sweepUntil - 150_000_000l < time) {
				currentSprite = spriteImage;
				nextSwitch = sweepUntil + 5_000_000_000l;
				sweepUntil = time + 900_000_000l;
				new Thread() {

					public void run() {
						int nextIndex = (int) (Math.random() * frameKeys.length);
						// Drawing again until the index changes means no frame plays twice in a
						// row.
						while (nextIndex == lastFrameIndex)
							nextIndex = (int) (Math.random() * frameKeys.length);
						Image nextImage = loadResource(frameKeys[nextIndex]).duplicate().getImage();
						ClientApplet.pause(150);
						lastFrameIndex = nextIndex;
						spriteImage = nextImage;

						long sweepTime = frameDurations[nextIndex] * 1_000_000l;
						sweepBegin = now();
						nextSwitch = sweepBegin + 100_000_000l;
						sweepUntil = sweepBegin + sweepTime;
					}
				}.start();
			}

			if (currentSprite != null) {
				cacheImage(currentSprite);
				g.drawImage(currentSprite, spriteX - currentSprite.getWidth(null) / 2, height - currentSprite.getHeight(null), observer);
			}

			if (spriteImage != null) {
				cacheImage(spriteImage);
				g.drawImage(spriteImage, spriteX - spriteImage.getWidth(null) / 2, height - spriteImage.getHeight(null), observer);
			}
		}
	}

	private final void drawLogo(Graphics g, int width, int height, ImageObserver observer) {
		float alpha = computeAlpha();

		// The logo's bottom edge sits at alpha * 187, so the logo slides down as alpha rises.
		// Alpha 0.5 puts it at 93.
		int yOffset = (int) (alpha * baseY);
		int logoOffsetY = yOffset - logoImage.getHeight(null);
		int startX = width / 2 - logoImage.getWidth(null) / 2;

		cacheImage(logoImage);
		g.drawImage(logoImage, startX, logoOffsetY, null);
	}

	private final void drawGlow(Graphics g, int width, int height, ImageObserver observer) {

		float glowScaleZ = 4.0f;
		float glowScaleY = 4.0f;
		float glowScale = glowScaleZ < glowScaleY ? glowScaleY : glowScaleZ;
		cacheImage(glowImage);
		ClientApplet.setNativeAlpha(g, computeAlpha());
		// The image is drawn four times larger, so an x of width/2 minus two image widths centers
		// the scaled image.
		g.drawImage(glowImage, width / 2 - 2 * glowImage.getWidth(null), 0, (int) (glowImage.getWidth(null) *
				glowScale), (int) (glowImage.getHeight(null) * glowScale), observer);
		ClientApplet.setNativeAlpha(g, 1.0f);
	}

	private final float computeAlpha() {
		long time = now();
		float alpha;
		// Here fadeInStart serves as the fade-in length and fadeInLength as the fade-out length.
		// Between the two fades, alpha stays at 1.
		if (time < fadeInEnd)
			alpha = millisPerItem(getStartTime(), fadeInStart);
		else {
			if (time >= fadeOutStart) {
				alpha = 1.0f - millisPerItem(fadeOutStart, fadeInLength);
			} else {
				alpha = 1.0f;
			}
		}
		return alpha;
	}

	private final void drawStars(Graphics g, int width, int height, ImageObserver observer) {
		float alpha = computeAlpha();

		// These locals shadow the fields of the same names and grow with alpha, up to 90 and 135.
		int maxY = (int) (alpha * barWidth);
		int minY = (int) (alpha * barHeight);

		int baseX = width / 2 - 32;
		long time = now();
		// delta is computed from the start of the current 500 ms step. It shifts the 55 px column
		// grid by delta * 55.
		time -= time % (1_000_000l * stepSize);
		float delta = millisPerItem(time, stepSize);

		cacheImage(starImage);

		// Stars move along curved paths and fade with their distance from (baseX, maxY)
		int endX = 1535;
		for (int step = (int) (delta * 55.0f); step < endX; step += 55) {
			int x = endX - step;
			for (int row = -307; row < maxY + 307; row += 50) {
				int y = (int) ((row - minY) / 500.0f * Math.pow(100 * (x - baseX) / 2020.0f, 2.0) + (row + minY - 150));
				// 94249 is 307 squared, so the alpha factor is 1 at (baseX, maxY) and 0 at a
				// distance of 307 px.
				ClientApplet.setNativeAlpha(g, alpha * (1.0f - ((baseX - x) * (baseX - x) + (maxY - y) * (maxY - y)) / 94249.0f));
				g.drawImage(starImage, x, y, observer);
			}
		}

		ClientApplet.setNativeAlpha(g, 1.0f);
	}

	public void reset() {
	}
}
