package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.TextField;

public class HintTextField extends TextField implements TextHolder
{
    private static final long serialVersionUID = 2828563055125518062L;
    private String hint;
    private Color hintColor;
    private boolean hintVisible;

    public HintTextField() {
        this.hintColor = Color.LIGHT_GRAY;
    }

    public Component asComponent() {
        return this;
    }

    public void attach(final Component component) {
    }

    public void setTooltip(final String text) {
    }

    public void setAlignmentX(final float alignment) {
    }

    public void setMask(final char c) {
        this.setEchoChar(c);
    }

    public void moveCaretPosition(final int position) {
        super.setSelectionEnd(position);
    }

    public void refreshSkin() {
        ClientApplet.bringFrameToFront(this);
    }

    public StatusListener getValidator() {
        return null;
    }

    @Override
    public void paint(final Graphics graphics) {
        super.paint(graphics);
        if (this.hint != null && "".equals(this.getText())) {
            if (this.hintVisible) {
                this.hintVisible = false;
                graphics.setColor(this.getBackground());
                graphics.fillRect(1, 1, this.getWidth() - 2, this.getHeight() - 2);
            }
            graphics.setColor(this.hintColor);
            graphics.drawString(this.hint, 6, 17);
        }
    }

    public void setHint(final String hint) {
        this.hint = hint;
        this.hintVisible = true;
    }
}
