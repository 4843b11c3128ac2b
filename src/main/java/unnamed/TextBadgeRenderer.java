package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.ImageObserver;

public class TextBadgeRenderer implements ItemRenderer {
   final ClientApplet app;

   public TextBadgeRenderer(ClientApplet app) {
      this.app = app;
   }

   public boolean isSelected() {
      return false;
   }

   public boolean isEnabled() {
      return false;
   }

   public boolean draw(Graphics g, ItemRenderer.RenderInfo info) {
      return false;
   }

   public boolean drawBackground(Graphics g, ItemRenderer.RenderInfo info) {
      try {
         return this.renderText(g, info);
      } catch (Exception e) {
         g.drawString(info.text, info.left, info.top);
         return true;
      }
   }

   public boolean renderText(Graphics g, ItemRenderer.RenderInfo info) {
      boolean boright = TextRenderer.brightness(g.getColor()) < 400;
      String middleName = boright?StringTable.getString(29034):StringTable.getString(29057);
      ImageHolder bgTL = this.app.getImageFor(StringTable.getString(29082), (Component)null);
      String edgeString = boright?StringTable.getString(29120):StringTable.getString(29143);
      ImageHolder bgT = this.app.getImageFor(StringTable.getString(29168) + edgeString, (Component)null);
      ImageHolder bgTR = this.app.getImageFor(StringTable.getString(29192), (Component)null);
      ImageHolder bgBR = this.app.getImageFor(StringTable.getString(29168) + middleName, (Component)null);
      String labelHint = info.text.substring(0, info.hint.length());
      String labelText = info.text.substring(info.hint.length());
      int textLeft = info.left + bgTL.getWidth((ImageObserver)null) / 2;
      int hintWidth = g.getFontMetrics().stringWidth(labelHint);
      int textWidth = bgTL.getWidth((ImageObserver)null);
      int leftPadding = info.top - info.bounds.height / 2 - bgTL.getImage().getHeight((ImageObserver)null) / 2;
      int rightPadding = info.left - bgTL.getWidth((ImageObserver)null) / 3;
      int textRight = textLeft + hintWidth - bgTL.getWidth((ImageObserver)null) / 6;
      int midPadding = hintWidth - bgTR.getWidth((ImageObserver)null);
      int boxHeight;
      if(midPadding < 0) {
         edgeString = boright?StringTable.getString(29230):StringTable.getString(29259);
         bgT = this.app.getImageFor(StringTable.getString(29168) + edgeString, (Component)null);
         bgTR = this.app.getImageFor(StringTable.getString(29290), (Component)null);
         bgBR = this.app.getImageFor(StringTable.getString(29168) + middleName, (Component)null);
         midPadding = -4;
      }

      boxHeight = info.top - bgTR.getHeight((ImageObserver)null) / 2 - 5;
      int midBottom = textLeft + midPadding / 2;
      ImageHolder bgBL = this.tint(bgTL, g.getColor());
      ImageHolder bgSlashTest = this.flipHorizontal(bgBL);
      ImageHolder bgBackSlash = this.tint(bgTR, g.getColor());
      ImageHolder bgSlashTestSmall = this.flipHorizontal(bgBR);
      Color savedColor = g.getColor();

      // faint halo around the text
      for(int dx = -2; dx < 3; ++dx) {
         for(int dy = -2; dy < 3; ++dy) {
            int alpha;
            if(boright) {
               alpha = 20;
               g.setColor(new Color(255, 255, 255, alpha));
            } else {
               alpha = 15;
               g.setColor(new Color(0, 0, 0, alpha));
            }

            g.drawString(labelHint, textLeft + dx, info.top + dy);
            g.drawString(labelText, info.left + hintWidth + textWidth + dx, info.top + dy);
         }
      }

      g.setColor(savedColor);
      g.drawString(labelHint, textLeft, info.top);
      g.drawString(labelText, info.left + hintWidth + textWidth, info.top);
      g.drawImage(bgBackSlash.getImage(), midBottom, boxHeight, (ImageObserver)null);
      g.drawImage(bgT.getImage(), midBottom, boxHeight, (ImageObserver)null);
      g.drawImage(bgBL.getImage(), rightPadding, leftPadding, (ImageObserver)null);
      g.drawImage(bgBR.getImage(), rightPadding, leftPadding, (ImageObserver)null);
      g.drawImage(bgSlashTest.getImage(), textRight, leftPadding, (ImageObserver)null);
      g.drawImage(bgSlashTestSmall.getImage(), textRight, leftPadding, (ImageObserver)null);
      int fullWidth = g.getFontMetrics().stringWidth(info.text) + textWidth;
      if(info.bounds.width != fullWidth) {
         info.bounds.width = fullWidth;
         return true;
      } else {
         return false;
      }
   }

   public boolean drawLabel(Graphics g, ItemRenderer.RenderInfo info) {
      return false;
   }

   public boolean isVisible() {
      return false;
   }

   public boolean drawIcon(Graphics g, ItemRenderer.RenderInfo info) {
      return false;
   }

   public boolean drawBorder(Graphics g, ItemRenderer.RenderInfo info) {
      return true;
   }

   private final ImageHolder flipHorizontal(ImageHolder image) {
      int w = image.getWidth((ImageObserver)null);
      int h = image.getHeight((ImageObserver)null);
      BufferedImage buffy = new BufferedImage(w, h, 2);
      Graphics2D g = buffy.createGraphics();
      g.translate(w, 0);
      g.drawImage(image.getImage(), AffineTransform.getScaleInstance(-1.0D, 1.0D), (ImageObserver)null);
      g.dispose();
      return new ImageHolder(buffy, image.getSource() + StringTable.getString(29017));
   }

   private final ImageHolder tint(ImageHolder image, Color tintColor) {
      int w = image.getWidth((ImageObserver)null);
      int h = image.getHeight((ImageObserver)null);
      BufferedImage buffy = new BufferedImage(w, h, 2);
      Graphics2D g = buffy.createGraphics();
      g.drawImage(image.getImage(), 0, 0, (ImageObserver)null);
      g.dispose();
      DataBuffer dataBuffer = buffy.getRaster().getDataBuffer();
      int tintRgb = tintColor.getRGB() & 16777215;

      // keep each pixel's alpha, replace its colour
      for(int i = 0; i < dataBuffer.getSize(); ++i) {
         int originalIntensity = dataBuffer.getElem(i);
         int newRgb = originalIntensity & -16777216 | tintRgb;
         dataBuffer.setElem(i, newRgb);
      }

      return new ImageHolder(buffy, image.getSource() + StringTable.getString(29000));
   }
}
