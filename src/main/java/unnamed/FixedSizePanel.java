/*
 * AWT panel that reports one fixed dimension as both its minimum and preferred size, answering the
 * old and getX-style layout queries from the same field.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Panel;

public class FixedSizePanel extends Panel {
    Dimension size;

    public FixedSizePanel(Dimension d) {
        this.size = d;
    }

    public Dimension minimumSize() {
        return this.size;
    }

    public Dimension preferredSize() {
        return this.minimumSize();
    }

    public Dimension getPreferredSize() {
        return this.minimumSize();
    }

    public Dimension getMinimumSize() {
        return this.minimumSize();
    }

}
