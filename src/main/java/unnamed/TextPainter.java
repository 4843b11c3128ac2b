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

	boolean paintAnimated(final Graphics g,
						  final String stringKey,
                          final String str,
                          final int x,
                          final int y,
                          final Rectangle widthHeight);

    boolean isRotated();

	boolean paintAnimatedOffset(final Graphics g,
	 						    final String stringKey,
                            	final String str,
                            	final int x,
                            	final int y,
                            	final Rectangle widthHeight, 
                            	final int baselineOffset);

	boolean paintTextOffset(final Graphics g,
	 						final String stringKey,
                         	final String str,
                         	final int x,
                         	final int y,
                         	final Rectangle widthHeight,
                         	final int baselineOffset);

    boolean isEnabled();

    boolean isTruncating();

	boolean paintTextFull(final Graphics g,
	 					  final String stringKey,
                       	  final String str,
                       	  final int x,
                       	  final int y,
                       	  final int baselineOffset,
                       	  final Rectangle widthHeight,
                       	  final int width,
                       	  final int baseline);
}
