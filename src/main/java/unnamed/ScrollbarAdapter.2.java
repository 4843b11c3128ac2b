package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;

public class ScrollbarAdapter implements ScrollbarHost {
   Scrollbar scrollbar = new Scrollbar(1, 1, 1, 0, 1);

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

   public void setLineIncrement(int increment) {
      this.scrollbar.setLineIncrement(increment);
   }

   public void setPageIncrement(int increment) {
      this.scrollbar.setPageIncrement(increment);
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
