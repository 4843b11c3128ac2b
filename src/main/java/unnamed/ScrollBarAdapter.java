/*
 * Two ScrollbarHost implementations, one over a Swing JScrollBar and one over an AWT Scrollbar, so
 * callers can drive either with the same calls. Each method forwards straight to the same-named
 * method of the wrapped bar. Adjustment listeners are attached to that bar, so their events come
 * from the wrapped component.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

public class ScrollBarAdapter implements ScrollbarHost {
   /**
    * Vertical, value 1, extent 1, range 0 to 2: Swing keeps the value between minimum and maximum
    * minus extent, so the thumb covers half the track and sits at its far end until setValues
    * replaces all four numbers.
    */
   JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL, 1, 1, 0, 2);

   public void addListener(AdjustmentListener listener) {
      this.scrollBar.addAdjustmentListener(listener);
   }

   public Component getComponent() {
      return this.scrollBar;
   }

   public int getMaximum() {
      return this.scrollBar.getMaximum();
   }

   public int getValue() {
      return this.scrollBar.getValue();
   }

   public int getVisibleAmount() {
      return this.scrollBar.getVisibleAmount();
   }

   public void removeListener(AdjustmentListener listener) {
      this.scrollBar.removeAdjustmentListener(listener);
   }

   public void repaint() {
      this.scrollBar.repaint();
   }

   public void setBackground(Color bgColor) {
      this.scrollBar.setBackground(bgColor);
   }

   public void setEnabled(boolean state) {
      this.scrollBar.setEnabled(state);
   }

   public void setUnitIncrement(int unitIncrement) {
      this.scrollBar.setUnitIncrement(unitIncrement);
   }

   public void setBlockIncrement(int blockIncrement) {
      this.scrollBar.setBlockIncrement(blockIncrement);
   }

   public void setValue(int value) {
      this.scrollBar.setValue(value);
   }

   /**
    * One call updates value, extent and range together, avoiding the clamping that a run of single
    * setters would apply against the old range.
    */
   public void setValues(int value, int visible, int minimum, int maximum) {
      this.scrollBar.setValues(value, visible, minimum, maximum);
   }

   public void setVisible(boolean visible) {
      this.scrollBar.setVisible(visible);
   }
}

class ScrollbarAdapter implements ScrollbarHost {
   /**
    * A range of 0 to 1 with a visible amount of 1 fills the whole track, and AWT clamps the value
    * to maximum minus visible, so the bar starts at 0 rather than the 1 passed.
    */
   Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL, 1, 1, 0, 1);

   public void addListener(AdjustmentListener listener) {
      this.scrollbar.addAdjustmentListener(listener);
   }

   public Component getComponent() {
      return this.scrollbar;
   }

   public int getMaximum() {
      return this.scrollbar.getMaximum();
   }

   public int getValue() {
      return this.scrollbar.getValue();
   }

   public int getVisibleAmount() {
      return this.scrollbar.getVisibleAmount();
   }

   public void removeListener(AdjustmentListener listener) {
      this.scrollbar.removeAdjustmentListener(listener);
   }

   public void repaint() {
      this.scrollbar.repaint();
   }

   public void setBackground(Color color) {
      this.scrollbar.setBackground(color);
   }

   public void setEnabled(boolean enabled) {
      this.scrollbar.setEnabled(enabled);
   }

   public void setUnitIncrement(int increment) {
      this.scrollbar.setUnitIncrement(increment);
   }

   public void setBlockIncrement(int increment) {
      this.scrollbar.setBlockIncrement(increment);
   }

   public void setValue(int value) {
      this.scrollbar.setValue(value);
   }

   public void setValues(int value, int visible, int minimum, int maximum) {
      this.scrollbar.setValues(value, visible, minimum, maximum);
   }

   public void setVisible(boolean visible) {
      this.scrollbar.setVisible(visible);
   }
}
