/*
 * Animates one coloured dot that falls from above the top edge to its target cell, swaying
 * sideways on a sine wave and swooping in from a side point during its first second on screen. The
 * constructor randomises start distance, colour set, speed and sway. Each draw call derives the
 * dot's position from elapsed milliseconds, and after the first landing the dot restarts from
 * twice as far, so draw returns false only at the second landing. compareTo orders dots by seconds
 * until landing.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

public class Sparkle implements Comparable {
   private static final Color shadowColor = new Color(0, 0, 0, 51);
   private static final Color[][] palettes = new Color[][]{{makeColor(255, 0, 0), makeColor(255, 148, 148), makeColor(178, 0, 0)}, {makeColor(0, 170, 237), makeColor(148, 219, 247), makeColor(0, 118, 165)}, {makeColor(255, 255, 0), makeColor(255, 255, 148), makeColor(178, 178, 0)}, {makeColor(50, 220, 0), makeColor(169, 240, 148), makeColor(35, 154, 0)}, {makeColor(145, 0, 255), makeColor(209, 148, 255), makeColor(100, 0, 178)}};
   private int offset;
   private Color[] palette;
   private int speed;
   private double amplitude;
   private double period;
   boolean restarted;
   int startTime = -1;
   private final int paletteIndex;

   private static final Color makeColor(int r, int g, int b) {
      return new Color(r, g, b);
   }

   public Sparkle(int height) {
      // Distance still to fall in pixels: height plus up to 2000, so for any non-negative iy the
      // dot begins above the top edge.
      this.offset = (int)(height + Math.random() * 1000.0D * 2.0D);
      this.paletteIndex = (int)(Math.random() * (double)palettes.length);
      this.palette = palettes[this.paletteIndex];
      this.speed = (int)(100.0D + Math.random() * 40.0D);
      this.amplitude = Math.random() < 0.5D?-1.0D:1.0D;
      this.amplitude *= 10.0D + Math.random() * 10.0D;
      this.period = Math.random() * 20.0D + 30.0D;
   }

   public void drawDot(Graphics g, int ix, int iy, int width, int height, int dt, int index) {
      int ax = width / 2 + (ix << 1);
      int ay = height - (iy << 1) - 2;
      g.setColor(this.palette[index == 0?1:(index == 1?0:index)]);
      g.fillRect(ax, ay, 2, 2);
   }

   public boolean draw(Graphics g, int ix, int iy, int width, int height, int dt, int index) {
      // Speed is in pixels per second and dt in milliseconds; for example, offset 1200 at speed
      // 120 reaches 0 after 10000 ms.
      float time = this.offset - dt * this.speed / 1000.0F;
      if(time < 0.0F) {
         time = 0.0F;
      }

      int customSpacing = (int)(Math.sin((double)time / this.period) * this.amplitude);
      int ax = width / 2 + (ix << 1) + customSpacing;
      int ay = height - (iy << 1) - 2 - (int)time;
      boolean fromLeft = (this.paletteIndex & 1) == 1;
      // Palette indices 0 to 4 give entry bands of 0, 0, 1, 1 and 2 fifths of the height; odd
      // indices enter from 50 pixels left of the panel and half a band lower.
      int zigY = height / 5 * (this.paletteIndex / 2);
      int zigX;
      if(fromLeft) {
         zigX = -50;
         zigY += height / 10;
      } else {
         zigX = width + 50;
      }

      // fly in from the side during the first second
      if(ay > zigY) {
         if(this.startTime < 0) {
            this.startTime = dt;
         }

         int t = dt - this.startTime;
         if(t < 1000) {
            float f = 1.0F - (float)t / 1000.0F;
            // Ease-out curve: t 500 gives f 0.75, so most of the swoop happens early.
            f = 1.0F - f * f;
            ax = this.lerp(zigX, ax, f);
            ay = this.lerp(zigY, ay, f);
         }
      }

      if(this.startTime >= 0) {
         int extraWidth;
         int extraHeight;
         boolean drawOutline;
         if(time == 0.0F) {
            extraHeight = 0;
            extraWidth = 0;
            g.setColor(this.palette[index == 0?1:(index == 1?0:index)]);
            drawOutline = false;
         } else {
            // While falling, the low bits of x xor x/7 and y xor y/7 make the dot 2 or 3 pixels
            // wide or tall and pick its shade, so it flickers as it moves.
            extraWidth = ax ^ ax / 7;
            int yBits = ay ^ ay / 7;
            extraWidth &= 1;
            extraHeight = yBits & 1;
            g.setColor(this.palette[extraWidth + extraHeight == 2?1:(extraWidth + extraHeight == 0?2:0)]);
            drawOutline = true;
         }

         g.fillRect(ax, ay, 2 + extraWidth, 2 + extraHeight);
         if(drawOutline) {
            g.setColor(shadowColor);
            g.drawRect(ax - 1, ay - 1, 2 + extraWidth + 1, 2 + extraHeight + 1);
         }

         if (time > 0.0F) {
            return true;
         } else if (this.restarted) {
            return false;
         } else {
            this.restarted = true;
            // Doubling offset makes time positive again, so the dot falls once more; with offset
            // 1200 and speed 120 it lands again at 20000 ms and then returns false.
            this.offset <<= 1;
            return true;
         }
      } else {
         return true;
      }
   }

   private final int lerp(int a, int b, float f) {
      return (int)((float)a * (1.0F - f) + (float)b * f);
   }

   @Override
   public int compareTo(Object other) {
      Sparkle b = (Sparkle)other;
      float ta = (float)this.offset / (float)this.speed;
      float tb = (float)b.offset / (float)b.speed;
      return ta < tb ? -1 : (ta > tb ? 1 : 0);
   }
}
