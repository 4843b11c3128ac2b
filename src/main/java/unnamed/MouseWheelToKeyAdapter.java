/*
 * Turns mouse wheel movement into synthetic key presses that are sent straight to a KeyListener.
 * Unit scrolling becomes one up or down arrow press per scrolled unit, and block scrolling becomes
 * a single page up or page down press. install attaches a new adapter to a component.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class MouseWheelToKeyAdapter implements MouseWheelListener {
    private KeyListener target;

    public MouseWheelToKeyAdapter(KeyListener target) {
        this.target = target;
    }

    public void mouseWheelMoved(MouseWheelEvent event) {
        int rotation = event.getWheelRotation();
        int keyCode;
        int repeats;
        if (event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            keyCode = rotation < 0 ? KeyEvent.VK_UP : KeyEvent.VK_DOWN;
            // getUnitsToScroll is negative when scrolling up, so its absolute value is the press
            // count; rotation -1 with 3 units per notch gives three VK_UP presses.
            repeats = event.getUnitsToScroll();
            if (repeats < 0) {
                repeats = -repeats;
            }
        } else {
            keyCode = rotation < 0 ? KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN;
            repeats = 1;
        }

        for(int k = 0; k < repeats; ++k) {
            // Only keyPressed is called, so the listener gets no matching release or typed event.
            target.keyPressed(new KeyEvent((Component)event.getSource(), 838383, event.getWhen(), event.getModifiers(), keyCode));
        }

        // Marks the wheel event consumed once all the presses have been sent.
        event.consume();
    }

    public static void install(Component component, KeyListener listener) {
        component.addMouseWheelListener(new MouseWheelToKeyAdapter(listener));
    }

    public KeyListener getTarget() {
        return this.target;
    }
}
