package unnamed;

import java.awt.Graphics;

public class ForwardingRenderer implements ItemRenderer {
   final TextPainter delegate;

   public ForwardingRenderer(TextPainter delegate) {
      this.delegate = delegate;
   }

   public boolean isSelected() {
      return this.delegate.isTruncating();
   }

   public boolean isEnabled() {
      return this.delegate.isEnabled();
   }

   public boolean isVisible() {
      return this.delegate.isRotated();
   }

   public boolean draw(Graphics graphics, RenderInfo info) {
      return this.delegate.paintTextFull(graphics, info.hint, info.text, info.rowTop, info.left, info.viewWidth, info.bounds, info.left, info.top);
   }

   public boolean drawBackground(Graphics graphics, RenderInfo info) {
      return this.delegate.paintText(graphics, info.text, info.hint, info.left, info.top, info.bounds);
   }

   public boolean drawBorder(Graphics graphics, RenderInfo info) {
      return this.delegate.paintTextOffset(graphics, info.text, info.hint, info.left, info.top, info.bounds, info.width);
   }

   public boolean drawLabel(Graphics graphics, RenderInfo info) {
      return this.delegate.paintAnimated(graphics, info.text, info.hint, info.left, info.top, info.bounds);
   }

   public boolean drawIcon(Graphics graphics, RenderInfo info) {
      return this.delegate.paintAnimatedOffset(graphics, info.text, info.hint, info.left, info.top, info.bounds, info.width);
   }
}
