/*
 * Adapts a TextPainter to the ItemRenderer interface: each query is passed straight through, and
 * each draw call unpacks RenderInfo fields into the painter's positional arguments and returns its
 * result unchanged.
 */
package unnamed;

import java.awt.Graphics;

public class ForwardingRenderer implements ItemRenderer {
   final TextPainter delegate;

   public ForwardingRenderer(TextPainter delegate) {
      this.delegate = delegate;
   }

   public boolean skipsBackground() {
      return this.delegate.skipsBackground();
   }

   public boolean usesPlainText() {
      return this.delegate.usesPlainText();
   }

   public boolean redrawsIcons() {
      return this.delegate.redrawsIcons();
   }

   public boolean drawBackground(Graphics graphics, RenderInfo info) {
      // textX goes into two slots here, once before viewWidth and once before baseline.
      return this.delegate.paintBackground(graphics, info.name, info.text, info.rowTop, info.textX, info.viewWidth, info.bounds, info.textX, info.baseline);
   }

   public boolean drawText(Graphics graphics, RenderInfo info) {
      return this.delegate.paintText(graphics, info.text, info.name, info.textX, info.baseline, info.bounds);
   }

   public boolean drawLast(Graphics graphics, RenderInfo info) {
      // Only drawLast and drawAfterIcons also pass info.x.
      return this.delegate.paintLast(graphics, info.text, info.name, info.textX, info.baseline, info.bounds, info.x);
   }

   public boolean drawOverlay(Graphics graphics, RenderInfo info) {
      return this.delegate.paintOverlay(graphics, info.text, info.name, info.textX, info.baseline, info.bounds);
   }

   public boolean drawAfterIcons(Graphics graphics, RenderInfo info) {
      return this.delegate.paintAfterIcons(graphics, info.text, info.name, info.textX, info.baseline, info.bounds, info.x);
   }
}
