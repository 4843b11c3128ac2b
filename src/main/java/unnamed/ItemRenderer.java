package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public interface ItemRenderer {
	
	public static class RenderInfo {
		int left;
		int top;
		
		String text;
		String hint;

		Rectangle bounds;
		int width;
		int viewWidth;
		
		int rowTop;
		Color color;
	}
	
	boolean drawBackground(final Graphics g, final RenderInfo info);
	
	boolean drawLabel(final Graphics g, final RenderInfo info);
	
	boolean isVisible();
	
	boolean drawIcon(final Graphics g, final RenderInfo info);
	
	boolean drawBorder(final Graphics g, final RenderInfo info);
	
	boolean isEnabled();
	
	boolean isSelected();
	
	boolean draw(final Graphics g, final RenderInfo info);
}
