/*
 * Paints a ResourceManager style into a rectangle worked out from an optional clip rectangle and
 * an optional component. The constructor snapshots the component's bounds, and drawImage moves and
 * resizes the clip by however much the component has changed since then. Without a clip, drawImage
 * falls back to the component's current bounds or the caller's, and setStyle swaps the style
 * between paints.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public class OffsetImageDrawer implements Renderer {
   private ResourceManager style;
   private final Rectangle clipBounds;
   private final Component component;
   private final Rectangle componentBounds;

   public OffsetImageDrawer(ResourceManager style, Rectangle clipBounds, Component component) {
      this.style = style;
      this.clipBounds = clipBounds;
      this.component = component;
      // Reference point for the deltas in drawImage; null when there is no component.
      this.componentBounds = component == null?null:component.getBounds();
   }

   public void drawImage(Graphics graphics, Rectangle bounds, ImageObserver observer) {
      int x;
      int y;
      int width;
      int height;
      if (this.clipBounds != null && this.component != null) {
         // follow the component's movement and resizing since construction
         Rectangle b = this.component.getBounds();
         // Example: clip x 10, bounds.x 0, component at x 20 when built and x 35 now, so painting
         // starts at x 25.
         x = this.clipBounds.x - bounds.x - this.componentBounds.x + b.x;
         y = this.clipBounds.y - bounds.y - this.componentBounds.y + b.y;
         width = this.clipBounds.width - this.componentBounds.width + b.width;
         height = this.clipBounds.height - this.componentBounds.height + b.height;
      } else {
         if (this.component != null) {
            bounds = this.component.getBounds();
         }

         x = bounds.x;
         y = bounds.y;
         width = bounds.width;
         height = bounds.height;
      }

      // The observer also serves as the paint target when it is a Component.
      this.style.paint(graphics, x, y, width, height, observer, observer instanceof Component ? (Component)observer : this.component);
   }

   public void setStyle(String resourceName, int altTiles) {
      ResourceManager border = ResourceManager.getInstance(resourceName, altTiles);
      if (border != null) {
         this.style = border;
      }

   }
}
