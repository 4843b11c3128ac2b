package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DismissListener implements ActionListener
{
    final ClientApplet game;
    final String action;
    final Frame frame;
    final Component component;

    public DismissListener(final ClientApplet game, final String action, final Frame frame, final Component component) {
        this.game = game;
        this.action = action;
        this.frame = frame;
        this.component = component;
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        if (this.frame != null) {
            this.frame.dispose();
        }
        if (this.component != null) {
            final Container parent = this.component.getParent();
            if (parent != null) {
                parent.remove(this.component);
            }
        }
        this.game.handleSubmit(this.action);
    }
}
