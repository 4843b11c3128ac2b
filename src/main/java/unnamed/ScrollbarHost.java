package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

/**
 * A vertical scroll bar, Swing (ScrollBarAdapter) or AWT (ScrollbarAdapter).
 */
public interface ScrollbarHost {
   void addListener(AdjustmentListener listener);

   Component getComponent();

   int getMaximum();

   int getVisibleAmount();

   void setBackground(Color color);

   void setUnitIncrement(int increment);

   void setBlockIncrement(int increment);

   void setValues(int value, int visible, int minimum, int maximum);

}
