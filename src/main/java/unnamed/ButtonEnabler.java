/*
 * Enables button 10 of a looked-up panel only while exactly three of its six sub-panels are
 * active, rechecking on each change its source reports.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ButtonEnabler implements CommandHandler, PropertyChangeListener {
  private GraphicsUtil panel;

  public void handle(FormWindow formWindow, String fieldName) {
    panel = (GraphicsUtil) formWindow.lookupComponent(StringTable.get(18193));
    panel.changeSource.addPropertyChangeListener(this);
    // Sets the button's initial state before any event arrives; the null event is never read.
    propertyChange(null);
  }

  public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    ActionButton actionButton = panel.getButton(10);
    if (actionButton != null) {
      // Enabled only when exactly three of the six panels are active
      int activeCount = 0;
      for (int i = 1; i <= 6; i++) {
        if (panel.getPanel(i) != null && panel.getPanel(i).isActive()) {
          activeCount++;
        }
      }
      actionButton.setEnabled(activeCount == 3);
    }
  }
}
