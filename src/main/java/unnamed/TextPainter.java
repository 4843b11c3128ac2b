/*
 * Declares drawing hooks for a row of text (background, text, overlay, after icons and last), each
 * returning a boolean, plus three flags a caller can query without drawing.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface TextPainter {
    boolean paintText(final Graphics g,
    				  final String text,
                      final String name,
                      final int x,
                      final int y,
                      final Rectangle bounds);

	/**
	 * ShimmerTextPainter returns true here both after drawing and while its frames are still
	 * loading; its other hooks return false.
	 */
	boolean paintOverlay(final Graphics g,
						  final String text,
                          final String name,
                          final int x,
                          final int y,
                          final Rectangle bounds);

    boolean redrawsIcons();

	/**
	 * This and paintLast take an extra iconsEnd value beyond the arguments of the other text
	 * hooks.
	 */
	boolean paintAfterIcons(final Graphics g,
	 						    final String text,
                            	final String name,
                            	final int x,
                            	final int y,
                            	final Rectangle bounds, 
                            	final int iconsEnd);

	boolean paintLast(final Graphics g,
	 						final String text,
                         	final String name,
                         	final int x,
                         	final int y,
                         	final Rectangle bounds,
                         	final int iconsEnd);

    boolean usesPlainText();

    boolean skipsBackground();

	/**
	 * Unlike the other hooks, name comes before text here, so implementations must not swap them.
	 */
	boolean paintBackground(final Graphics g,
	 					  final String name,
                       	  final String text,
                       	  final int rowTop,
                       	  final int x,
                       	  final int viewWidth,
                       	  final Rectangle bounds,
                       	  final int textLeft,
                       	  final int baseline);
}
