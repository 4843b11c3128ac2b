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

   int getValue();

   int getVisibleAmount();

   void removeListener(AdjustmentListener listener);

   void repaint();

   void setBackground(Color color);

   void setEnabled(boolean enabled);

   void setUnitIncrement(int increment);

   void setBlockIncrement(int increment);

   void setValue(int value);

   void setValues(int value, int visible, int minimum, int maximum);

   void setVisible(boolean visible);
}
