/*
 * Draws a list item's text with its leading name framed by tinted badge images: a side piece on
 * each side and a top piece, each with an overlay chosen by whether the text colour is dark.
 * drawText delegates to renderText and falls back to a plain drawString if anything throws.
 * renderText splits the text at the name's length, draws a faint halo, then the text, then the
 * stacked images, and widens info.bounds to fit. The other hooks return fixed answers, and two
 * helpers build tinted and mirrored copies of images.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

public class TextBadgeRenderer implements ItemRenderer {
   final ClientApplet app;

   public TextBadgeRenderer(ClientApplet app) {
      this.app = app;
   }

   public boolean skipsBackground() {
      return false;
   }

   public boolean usesPlainText() {
      return false;
   }

   public boolean drawBackground(Graphics g, ItemRenderer.RenderInfo info) {
      return false;
   }

   public boolean drawText(Graphics g, ItemRenderer.RenderInfo info) {
      try {
         return this.renderText(g, info);
      } catch (Exception e) {
         g.drawString(info.text, info.textX, info.baseline);
         return true;
      }
   }

   public boolean renderText(Graphics g, ItemRenderer.RenderInfo info) {
      boolean darkText = TextRenderer.brightness(g.getColor()) < 400;
      String sideName = darkText?StringTable.getString(29034):StringTable.getString(29057);
      ImageHolder side = this.app.getImageFor(StringTable.getString(29082), null);
      String topName = darkText?StringTable.getString(29120):StringTable.getString(29143);
      ImageHolder topOverlay = this.app.getImageFor(StringTable.getString(29168) + topName, null);
      ImageHolder top = this.app.getImageFor(StringTable.getString(29192), null);
      ImageHolder sideOverlay = this.app.getImageFor(StringTable.getString(29168) + sideName, null);
      // If info.name is longer than info.text, substring throws and drawText falls back to plain
      // text.
      String namePart = info.text.substring(0, info.name.length());
      String labelText = info.text.substring(info.name.length());
      int textLeft = info.textX + side.getWidth(null) / 2;
      int nameWidth = g.getFontMetrics().stringWidth(namePart);
      int sideWidth = side.getWidth(null);
      int sideY = info.baseline - info.bounds.height / 2 - side.getImage().getHeight(null) / 2;
      int sideX = info.textX - side.getWidth(null) / 3;
      int textRight = textLeft + nameWidth - side.getWidth(null) / 6;
      // Negative when the name is narrower than the top piece: a name 40 wide under a top 60 wide
      // gives -20, which switches to the alternate top images and becomes -4, placing the top 2
      // pixels left of the name.
      int topRoom = nameWidth - top.getWidth(null);
      int topY;
      if(topRoom < 0) {
         topName = darkText?StringTable.getString(29230):StringTable.getString(29259);
         topOverlay = this.app.getImageFor(StringTable.getString(29168) + topName, null);
         top = this.app.getImageFor(StringTable.getString(29290), null);
         sideOverlay = this.app.getImageFor(StringTable.getString(29168) + sideName, null);
         topRoom = -4;
      }

      topY = info.baseline - top.getHeight(null) / 2 - 5;
      int topX = textLeft + topRoom / 2;
      ImageHolder leftSide = this.tint(side, g.getColor());
      ImageHolder rightSide = this.flipHorizontal(leftSide);
      ImageHolder tintedTop = this.tint(top, g.getColor());
      ImageHolder rightSideOverlay = this.flipHorizontal(sideOverlay);
      Color savedColor = g.getColor();

      // faint halo around the text
      for(int dx = -2; dx < 3; ++dx) {
         for(int dy = -2; dy < 3; ++dy) {
            int alpha;
            if(darkText) {
               alpha = 20;
               g.setColor(new Color(255, 255, 255, alpha));
            } else {
               alpha = 15;
               g.setColor(new Color(0, 0, 0, alpha));
            }

            g.drawString(namePart, textLeft + dx, info.baseline + dy);
            g.drawString(labelText, info.textX + nameWidth + sideWidth + dx, info.baseline + dy);
         }
      }

      // The real text uses the caller's colour, the same colour that tinted the side and top
      // pieces.
      g.setColor(savedColor);
      g.drawString(namePart, textLeft, info.baseline);
      g.drawString(labelText, info.textX + nameWidth + sideWidth, info.baseline);
      g.drawImage(tintedTop.getImage(), topX, topY, null);
      g.drawImage(topOverlay.getImage(), topX, topY, null);
      g.drawImage(leftSide.getImage(), sideX, sideY, null);
      g.drawImage(sideOverlay.getImage(), sideX, sideY, null);
      g.drawImage(rightSide.getImage(), textRight, sideY, null);
      g.drawImage(rightSideOverlay.getImage(), textRight, sideY, null);
      // The width covers the whole text plus one side piece, and true is returned only when the
      // stored width was changed.
      int fullWidth = g.getFontMetrics().stringWidth(info.text) + sideWidth;
      if(info.bounds.width != fullWidth) {
         info.bounds.width = fullWidth;
         return true;
      } else {
         return false;
      }
   }

   public boolean drawOverlay(Graphics g, ItemRenderer.RenderInfo info) {
      return false;
   }

   public boolean redrawsIcons() {
      return false;
   }

   public boolean drawAfterIcons(Graphics g, ItemRenderer.RenderInfo info) {
      return false;
   }

   public boolean drawLast(Graphics g, ItemRenderer.RenderInfo info) {
      return true;
   }

   private final ImageHolder flipHorizontal(ImageHolder image) {
      int w = image.getWidth(null);
      int h = image.getHeight(null);
      BufferedImage buffy = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = buffy.createGraphics();
      // Translating by the width before scaling by -1 maps x to w minus x, so the mirrored pixels
      // land inside the same w by h canvas.
      g.translate(w, 0);
      g.drawImage(image.getImage(), AffineTransform.getScaleInstance(-1.0D, 1.0D), null);
      g.dispose();
      return new ImageHolder(buffy, image.getSource() + StringTable.getString(29017));
   }

   private final ImageHolder tint(ImageHolder image, Color tintColor) {
      int w = image.getWidth(null);
      int h = image.getHeight(null);
      BufferedImage buffy = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = buffy.createGraphics();
      g.drawImage(image.getImage(), 0, 0, null);
      g.dispose();
      // A TYPE_INT_ARGB image is backed by one int per pixel, so each element is a packed ARGB
      // value.
      DataBuffer dataBuffer = buffy.getRaster().getDataBuffer();
      int tintRgb = tintColor.getRGB() & 16777215;

      // keep each pixel's alpha, replace its colour
      for(int i = 0; i < dataBuffer.getSize(); ++i) {
         int argb = dataBuffer.getElem(i);
         // Example: a half-transparent white pixel 0x80FFFFFF tinted red becomes 0x80FF0000,
         // because the tint's own alpha was masked off above.
         int newRgb = argb & -16777216 | tintRgb;
         dataBuffer.setElem(i, newRgb);
      }

      return new ImageHolder(buffy, image.getSource() + StringTable.getString(29000));
   }
}
