/*
 * Declares the hooks a row renderer implements: drawing stages that each take a Graphics and a
 * shared RenderInfo describing the row, plus flags saying whether the renderer redraws icons, uses
 * plain text or skips the background.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public interface ItemRenderer {
	
	public static class RenderInfo {
		int textX;
		int baseline;
		
		String text;
		String name;

		Rectangle bounds;
		/** The row's drawing position: where the text starts, then where its icons end. */
		int x;
		int viewWidth;
		
		int rowTop;
		Color color;
	}
	
	boolean drawText(final Graphics g, final RenderInfo info);
	
	boolean drawOverlay(final Graphics g, final RenderInfo info);
	
	boolean redrawsIcons();
	
	boolean drawAfterIcons(final Graphics g, final RenderInfo info);
	
	boolean drawLast(final Graphics g, final RenderInfo info);
	
	boolean usesPlainText();
	
	boolean skipsBackground();
	
	boolean drawBackground(final Graphics g, final RenderInfo info);
}
