package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface TextPainter {
    boolean paintText(final Graphics g,
    				  final String stringKey,
                      final String str,
                      final int x,
                      final int y,
                      final Rectangle widthHeight);

	boolean paintOverlay(final Graphics g,
						  final String stringKey,
                          final String str,
                          final int x,
                          final int y,
                          final Rectangle widthHeight);

    boolean redrawsIcons();

	boolean paintAfterIcons(final Graphics g,
	 						    final String stringKey,
                            	final String str,
                            	final int x,
                            	final int y,
                            	final Rectangle widthHeight, 
                            	final int baselineOffset);

	boolean paintLast(final Graphics g,
	 						final String stringKey,
                         	final String str,
                         	final int x,
                         	final int y,
                         	final Rectangle widthHeight,
                         	final int baselineOffset);

    boolean usesPlainText();

    boolean skipsBackground();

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
