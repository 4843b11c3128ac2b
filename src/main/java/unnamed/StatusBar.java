/*
 * Draws a horizontal meter: a filled background, a label on each side, tick lines across the bar,
 * an image bar made of a left cap, a stretched body and a right cap, and a marker image placed at
 * a fraction of the bar's width. applyStyle reads a Hashtable of overrides and calls every setter
 * with a default for each missing key, so the constructor leaves all properties set. Setters that
 * change text width or the space for it set a dirty flag, and paint then refits the label font
 * before drawing.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Set;

public class StatusBar implements ResourceProvider {
	
	////////// STATE //////////
	
	private int width;
	private int height;
	private final ImageObserver observer;

	/**
	 * Width in pixels of the image bar, which is centered within the total width.
	 */
	private int barWidth;

	private Color fillColor;

	private ImageHolder leftCap;
	private ImageHolder body;
	private ImageHolder rightCap;
	
	/**
	 * Kept between 0 and 1 by setFraction and used only to place the marker.
	 */
	private float fraction;
	private Color highlightColor;
	
	private ImageHolder marker;
	
	/**
	 * left and top hold the origin of the latest paint call; the tick and marker helpers read
	 * them, so they are valid only during and after paint.
	 */
	private int left;
	private int top;
	
	private String leftText;
	private String rightText;
	
	/**
	 * Replaced by fitFont when the labels need a smaller font.
	 */
	private FontMetrics metrics;
	private final AppContext imageSource;
	
	private int tickCount;
	
	private Hashtable style;
	
	/**
	 * fitFont does not shrink a font once it is at or below this size.
	 */
	private int minFontSize;
	/**
	 * Set whenever the font, bar width or a label changes; fitFont measures only while it is set
	 * and then clears it.
	 */
	private boolean dirty;
	
	////////// SETUP //////////

	public StatusBar(final AppContext imageSource, final ImageObserver observer) {
		this.minFontSize = 9;
		this.dirty = true;
		
		this.imageSource = imageSource;
		this.observer = observer;
		
		// Starts with a 12-point font; the first entry of the array from fontMetrics is used.
		this.metrics = (FontMetrics) GraphicsUtil.fontMetrics(GraphicsUtil.createFont(true, false, 12))[0];
		// An empty table makes every styled property take its default.
		this.applyStyle(new Hashtable());
	}
	
	public void setFont(final Font font) {
		this.metrics = (FontMetrics) GraphicsUtil.fontMetrics(font)[0];
		dirty = true;
	}

	public void setBarWidth(final int barWidth) {
		this.barWidth = barWidth;
		dirty = true;
	}

	public void setFillColor(final String fillColor) {
		this.fillColor = GraphicsUtil.parseColor(fillColor);
	}

	public void setLeftCapImage(final String leftCapFile) {
		this.leftCap = imageSource.getImage(StringTable.get(1600) + leftCapFile + StringTable.get(18607));
	}

	public void setBodyImage(final String bodyFile) {
		this.body = imageSource.getImage(StringTable.get(1600) + bodyFile + StringTable.get(18607));
	}

	public void setRightCapImage(final String rightCapFile) {
		this.rightCap = imageSource.getImage(StringTable.get(1600) + rightCapFile + StringTable.get(18607));
	}

	/**
	 * Sets the fraction of the bar to highlight. At 1.0, the
	 * whole bar is highlighted. A fraction of 0.4 means 40% of
	 * the meter is colored.
	 */
	public void setFraction(final float fraction) {
		// Clamps the value, so 1.3 becomes 1 and -0.2 becomes 0.
		this.fraction = (fraction > 1 ? 1 : (fraction < 0 ? 0 : fraction));
	}

	public void setHighlightColor(final String highlightColor) {
		this.highlightColor = GraphicsUtil.parseColor(highlightColor);
	}
	
	public void setHighlightColor(final Color highlightColor) {
		this.highlightColor = highlightColor;
	}

	public void setMarkerImage(final String markerFile) {
		this.marker = imageSource.getImage(StringTable.get(1600) + markerFile + StringTable.get(18607));
	}

	/**
	 * Sets the label on the left side of the bar.
	 */
	public void setLeftText(final String leftText) {
		this.leftText = leftText;
		dirty = true;
	}

	/**
	 * Sets the label on the right side of the bar.
	 */
	public void setRightText(final String rightText) {
		this.rightText = rightText;
		dirty = true;
	}

	/**
	 * Sets the total width of the bar, including the
	 * area to the left and right of the actual body itself.
	 */
	public void setWidth(final int width) {
		this.width = width;
		
		// Resets any bar width set earlier; applyStyle therefore calls setWidth before applying a
		// styled bar width.
		this.setBarWidth(defaultBarWidth());
	}
	
	private final int defaultBarWidth() {
		// A total width of 500 gives a bar width of 250 + 9 = 259.
		return (getWidth() / 2) + 9;
	}
	
	/**
	 * Sets the total height of the component; there is no separate bar height.
	 */
	public void setBarHeight(final int height) {
		this.setHeight(height);
	}

	/**
	 * Draws in layers: background, labels, ticks, bar images, then the marker, which ends up on
	 * top of the bar.
	 */
	public void paint(final Graphics g, final int left, final int top) {
		this.left = left;
		this.top = top;
		
		final Color fillColor = this.fillColor;
		GraphicsUtil.fillBackground(g, fillColor, fillColor, this.left, this.top, getWidth(), getHeight(), 0);
		
		// Centers text by font size: height 22, size 12 and top 0 give (22 + 12) / 2 - 2 = 15.
		final int baseLine = this.top + ((getHeight() + metrics.getFont().getSize()) / 2) - 2;
		
		final int center = this.left + (getWidth() / 2);
		// With left 0, width 500 and bar width 259, center is 250, barLeft 121 and barRight 379;
		// integer halving of an odd width drops a pixel.
		final int barLeft = center - (barWidth / 2);
		final int barRight = center + (barWidth / 2);
		
		drawTexts(g, baseLine);
		drawTicks(g, center, barLeft, barRight);
		// The bar images are centered vertically by the left cap's height, then moved down one
		// pixel.
		drawCaps(g, this.top + ((getHeight() - leftCap.getHeight(observer)) / 2) + 1, barLeft, barRight);

		drawMarker(g, barLeft);
	}

	private final void drawTexts(final Graphics g, final int baseLine) {
		// Draw the labels.
		fitFont();

		g.setColor(highlightColor);
		g.setFont(metrics.getFont());
		// The left label starts 10 pixels in, and the right label is right-aligned 10 pixels from
		// the right edge.
		g.drawString(leftText, this.left + 10, baseLine);
		g.drawString(rightText, this.left + getWidth() - metrics.stringWidth(rightText) - 10, baseLine);
	}
	
	/**
	 * Resizes the font until the text fits into the available space.
	 *
	 */
	private final void fitFont() {
		if (dirty) {
			final Font font = metrics.getFont();
			if (font.getSize() > minFontSize) {
				// The space on one side of the bar, minus the 10-pixel margin and a 4-pixel gap:
				// (500 - 259) / 2 - 14 = 106.
				final int maxWidth = ((getWidth() - this.getBarWidth()) / 2) - 10 - 4;
				final int rw = metrics.stringWidth(rightText);
				final int lw = metrics.stringWidth(leftText);
				if ((lw > maxWidth) || (rw > maxWidth)) {
					// Use a smaller font.
					metrics = (FontMetrics) GraphicsUtil.fontMetrics(GraphicsUtil.createFont(font.isBold(), font.isItalic(), font.getSize() - 1))[0];
					// Each recursion is one point smaller, until both labels fit or the minimum
					// size is reached; dirty stays set until the outermost call clears it.
					fitFont();
				}
			}
			dirty = false;
		}
	}

	private final int drawTicks(final Graphics g, final int center, final int barLeft, final int barRight) {
		if (tickCount > 0) {
			// tickCount + 1 lines are drawn, so both ends get a tick: from 121 to 379 with 4
			// ticks, spacing is 64.5 and lines fall at 121, 185, 250, 314 and 379.
			final float spacing = (float)(barRight - barLeft) / tickCount;
			
			for (int i = 0; i < tickCount + 1; i++) {
				drawTick(g, (int)(barLeft + (i * spacing)));
			}
		}
		
		return barLeft;
	}

	private final void drawTick(final Graphics g, final int center) {
		// Draw a line.
		g.setColor(GraphicsUtil.parseColor(StringTable.get(29682)));
		// Each tick is two one-pixel lines in two colors, spanning the full height.
		g.drawLine(center, top, center, top + getHeight() - 1);
		g.setColor(GraphicsUtil.parseColor(StringTable.get(29691)));
		g.drawLine(center + 1, top, center + 1, top + getHeight() - 1);
	}

	private final void drawCaps(final Graphics g, final int capsTop, final int barLeft, final int barRight) {
		g.drawImage(leftCap.getImage(), barLeft, capsTop, observer);
		// The body is stretched to fill the bar width left between the two caps, at the left cap's
		// height.
		g.drawImage(body.getImage(), barLeft + leftCap.getWidth(observer), capsTop, barWidth - leftCap.getWidth(observer) - rightCap.getWidth(observer) + 1, leftCap.getHeight(observer), observer);
		// Places the right cap so its last column is at barRight.
		g.drawImage(rightCap.getImage(), barRight - rightCap.getWidth(observer) + 1, capsTop, observer);
	}

	private final void drawMarker(final Graphics g, final int barLeft) {
		// Centers the marker on the fraction point: fraction 0.5, bar width 259 and barLeft 121
		// give 250, less half the marker width; it is drawn 6 pixels above the top.
		final int markerX = (int)(barLeft + (fraction * barWidth) - (marker.getWidth(observer) / 2));
		g.drawImage(marker.getImage(), markerX, top - 6, observer);
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(getWidth(), getHeight());
	}

	////////// STYLES //////////
	
	public void applyStyle(final Hashtable style) {
		this.style = style;
		
		this.setWidth(styleInt(StringTable.get(6001), 500));
		this.setBarHeight(styleInt(StringTable.get(29467), 22));
		// The style gives a percentage; the default 50 becomes 0.5.
		this.setFraction(styleInt(StringTable.get(29494), 50) / 100F);
		
		// Its default is computed only after setWidth has stored the styled width.
		this.setBarWidth(styleInt(StringTable.get(29503), defaultBarWidth()));
		
		this.setFillColor(styleString(StringTable.get(2537), StringTable.get(29515)));
		this.setHighlightColor(styleString(StringTable.get(29527), StringTable.get(29537)));
		this.setLeftText(styleString(StringTable.get(29543), StringTable.get(29548)));
		this.setRightText(styleString(StringTable.get(29551), StringTable.get(29557)));
		this.setLeftCapImage(styleString(StringTable.get(29562), StringTable.get(29570)));
		this.setRightCapImage(styleString(StringTable.get(29585), StringTable.get(29594)));
		this.setBodyImage(styleString(StringTable.get(29609), StringTable.get(29619)));
		this.setMarkerImage(styleString(StringTable.get(29634), StringTable.get(29646)));
		this.setTickCount(styleInt(StringTable.get(29674), 4));
	}
	
	private final int styleInt(final String key, final int defaultValue) {
		// Integer keys must hold Integer objects; any other type throws ClassCastException.
		final Integer value = (Integer)style.get(key);
		return (value == null) ? defaultValue : value.intValue();
	}
	
	private final String styleString(final String key, final String defaultValue) {
		final String value = (String)style.get(key);
		// A null or empty string falls back to the default.
		return (value == null || StringUtils.isEmpty(value)) ? defaultValue : value;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(final int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setTickCount(final int tickCount) {
		this.tickCount = tickCount;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public float getFraction() {
		return fraction;
	}

	/**
	 * Adds the four images: both caps, the body and the marker.
	 */
	public void collectResources(final Set allResourcesSet) {
		CanvasItem.collectResource(allResourcesSet, leftCap);
		CanvasItem.collectResource(allResourcesSet, body);
		CanvasItem.collectResource(allResourcesSet, rightCap);
		CanvasItem.collectResource(allResourcesSet, marker);
	}

	public String getLeftText() {
		return leftText;
	}
	
	public String getRightText() {
		return rightText;
	}
}
