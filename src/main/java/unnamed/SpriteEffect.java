package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Vector;

public class SpriteEffect extends AbstractEffect {

   // Wave math - amplitude based equations
   private final double offsetX = (1 + Math.random());
   private final double divisorX = (-1 - Math.random() * 2);
   private final double multiplierX = (1.5 + Math.random() * 2);
   private final double offsetY = (2 + Math.random());
   private final double divisorY = (2.5 + Math.random() * 2);
   private final double multiplierY = (-0.9 - Math.random());

   private final double offsetX2 = (1.5 + Math.random());
   private final double divisorX2 = (-2 - Math.random() * 2);
   private final double multiplierX2 = (0.7 + Math.random());
   private final double offsetY2 = (-1 - Math.random() * 2);
   private final double divisorY2 = (1.5 + Math.random());
   private final double multiplierY2 = (3 + Math.random() * 2);

   private double maxSpeed;
   private int fadeDuration = 60000; // Time over which the wave movement drifts to the right
   private int ghostWidth = 30;
   private int ghostHeight = 30;
   private int chaseSpeed = 50;

   private final Channel host;
   // Timestamps
   private final long startMillis;
   private final long introEnd;  // End of flying in phase
   private long nearDeadline;    // Deadline when drawn in the host popup
   private long endTime;         // Deadline otherwise
   private final int stage;
   private boolean started;
   private boolean chasing;  // True when chasing a channel item
   private long lastTime;
   // Position
   private Vec3 position;
   // Sprite holders
   private ImageHolder ghostSprite;
   private ImageHolder chaseSprite;
   private ImageHolder baseSprite;
   private ImageHolder flipSprite;  // Flipped sprite
   private ImageHolder chaseFlipSprite;  // Flipped chaser sprite
   private ImageHolder zoomSprite;  // Used in stage 1
   private String eventName;  // Channel item name for overlay display

   // Stage 2: word sprite (background) and letter sprites (foreground)
   private ImageHolder wordSprite;        // Background word image
   private ImageHolder[] letters;         // Foreground letter images
   private int[] letterWidths;            // Cached widths for each letter
   private int textWidth;                 // Total width of letter string
   private int textSpeed;                 // Movement speed in pixels per second
   private int textDelay;                 // How long in ms the letters stay after the word has passed
   private boolean reachedTarget;         // Flag to track if we're in chase mode
   private boolean idle = true;           // Cleared once the chaser has reached its item
   // Flipped sprite flags - whether to use flipped sprite versions
   private boolean flipped;
   // Stage 3: rotating sprites
   private int spinSpeed;       // Movement speed in pixels per second
   private ImageHolder[] ringSprites;
   private int ringSpacing;
   private int ringRadius;

   // Stage 4: progress animation along the track between two list items
   private String pathA;                // First path to compare
   private String pathB;                // Second path to compare
   private long progressStart;          // Time when current phase started
   private byte phase;                  // Current animation phase: 0=track grows, 1=cursor fades in, 2=bubble slides, 3=cursor fades out, 4=track shrinks
   private int phaseDuration;           // Duration of current phase in ms, or -1 for stretching phases
   private int phaseMultiplier;         // Speed multiplier of the stretching phases

   // Progress bar components
   private ImageHolder trackTop;
   private ImageHolder trackBottom;
   private ImageHolder trackTile;
   private ImageHolder cursorSprite;
   private ImageHolder bubbleSprite;
   private ImageHolder yesSprite;
   private ImageHolder noSprite;

   public SpriteEffect(ClientApplet applet, Channel listBox, Hashtable props) {
      super(applet, props);
      this.host = listBox;
      this.stage = getIntProperty(StringTable.getStringById(4080), -1);
      this.startMillis = System.currentTimeMillis();
      this.introEnd = this.startMillis + this.getIntProperty(StringTable.getStringById(4821), 5000);
      this.endTime = this.introEnd + this.getIntProperty(StringTable.getStringById(4832), 40000);
      this.lastTime = startMillis;
      initStage();
   }

   private final void initStage() {
      switch (stage) {
         case 0:
            // Stage 0: ghost chaser
            this.ghostSprite = super.resources.getImage(getStringProperty(StringTable.getStringById(4623), null));
            this.baseSprite = super.resources.getImage(getStringProperty(StringTable.getStringById(4630), null));
            this.flipSprite = super.resources.getImage(getStringProperty(StringTable.getStringById(4640), null));
            this.chaseFlipSprite = super.resources.getImage(getStringProperty(StringTable.getStringById(4648), getStringProperty(StringTable.getStringById(4640), null)));
            this.chaseSprite = super.resources.getImage(getStringProperty(StringTable.getStringById(4662), getStringProperty(StringTable.getStringById(4623), null)));
            this.eventName = getStringProperty(StringTable.getStringById(4673), null);
            this.nearDeadline = getIntProperty(StringTable.getStringById(4682), 20000);
            this.maxSpeed = getIntProperty(StringTable.getStringById(4693), 60);
            this.fadeDuration = getIntProperty(StringTable.getStringById(4702), this.fadeDuration);
            this.chaseSpeed = getIntProperty(StringTable.getStringById(4713), this.chaseSpeed);
            this.ghostHeight = getIntProperty(StringTable.getStringById(2006), this.ghostHeight);
            this.ghostWidth = getIntProperty(StringTable.getStringById(2016), this.ghostWidth);
            this.endTime += 240000;
            break;

         case 1:
            // Stage 1: Zoom expanding image
            this.zoomSprite = super.resources.getImage(getStringProperty(StringTable.getStringById(4723), null));
            this.eventName = getStringProperty(StringTable.getStringById(4673), null);
            break;

         case 2:
            // Stage 2: Word sprite + letters
            // The word sprite crosses the screen and uncovers the letters behind it
            this.wordSprite = loadResource(StringTable.getStringById(4727));
            this.letters = loadLetters(getStringProperty(StringTable.getStringById(4752), ""));
            this.letterWidths = new int[letters.length];
            this.textDelay = getIntProperty(StringTable.getStringById(4757), 20000);
            this.textSpeed = getIntProperty(StringTable.getStringById(4112), 45);
            this.endTime += 240000;
            break;

         case 3:
            // Stage 3: Rotated sprites flying across the screen
            String[] ids = ClientApplet.splitString(
               getStringProperty(StringTable.getStringById(4769), StringTable.getStringById(4774)), ',');
            ringSprites = new ImageHolder[ids.length];
            for (int i = 0; i < ids.length; i++) {
               ringSprites[i] = loadResource(ids[i]);
            }

            spinSpeed = getIntProperty(StringTable.getStringById(4112), 45);
            ringSpacing = getIntProperty(StringTable.getStringById(4783), 20);
            ringRadius = getIntProperty(StringTable.getStringById(4788), 300);
            this.endTime += 240000;
            break;
         case 4:
            this.pathA = getStringProperty(StringTable.getStringById(4085), "");
            this.pathB = getStringProperty(StringTable.getStringById(4099), "");
            this.spinSpeed = getIntProperty(StringTable.getStringById(4112), 20);
            this.endTime = System.currentTimeMillis()+120000;
            this.nearDeadline = this.endTime;
            this.phaseMultiplier = 3;
            loadSprites();
            break;

         default:
            throw new RuntimeException(StringTable.getStringById(4799) + stage);
      }
   }
   private final void loadSprites() {
      String prefix = StringTable.getStringById(4446);
      trackTop = loadResource(prefix + StringTable.getStringById(4473));
      trackBottom = loadResource(prefix + StringTable.getStringById(4488));
      trackTile = loadResource(prefix + StringTable.getStringById(4506));
      cursorSprite = loadResource(prefix + StringTable.getStringById(4522));
      bubbleSprite = loadResource(prefix + StringTable.getStringById(4539));
      yesSprite = loadResource(prefix + StringTable.getStringById(4560));
      noSprite = loadResource(prefix + StringTable.getStringById(4591));
   }

   /**
    * Loads one letter sprite per character of the text.
    * Characters without a sprite give null entries.
    */
   private final ImageHolder[] loadLetters(String text) {
      Vector loaded = new Vector();
      String upper = text.toUpperCase();

      for (int i = 0; i < upper.length(); i++) {
         char c = upper.charAt(i);
         String key = null;

         if (c >= 'A' && c <= 'Z') {
            // Standard letter
            key = String.valueOf((char)(c - 'A' + 'a'));
         } else if (c >= '0' && c <= '9') {
            // Number
            key = String.valueOf(c);
         } else if (upper.regionMatches(i, StringTable.getStringById(4407), 0, 2)) {
            // Two-character sequence - consume both
            i++;
            key = StringTable.getStringById(4410);
         } else {
            // Symbol lookup
            String name = symbolName(c);
            key = (name == null) ? null : (StringTable.getStringById(4418) + name);
         }

         ImageHolder holder = (key == null) ? null :
            super.resources.getImage(StringTable.getStringById(4421) + key + StringTable.getStringById(4441));
         loaded.addElement((holder == null) ? null : holder.duplicate());
      }

      ImageHolder[] result = new ImageHolder[loaded.size()];
      for (int i = 0; i < result.length; i++) {
         result[i] = (ImageHolder)loaded.elementAt(i);
      }
      return result;
   }

   /**
    * Maps special characters to template key names.
    */
   private final String symbolName(char c) {
      switch (c) {
         case 34:  return StringTable.getStringById(4402);   // "
         case 36:  return StringTable.getStringById(4331);   // $
         case 38:  return StringTable.getStringById(4282);   // &
         case 39:  return StringTable.getStringById(4286);   // '
         case 40:  return StringTable.getStringById(4313);   // (
         case 41:  return StringTable.getStringById(4300);   // )
         case 43:  return StringTable.getStringById(4378);   // +
         case 45:  return StringTable.getStringById(4365);   // -
         case 46:  return StringTable.getStringById(4371);   // .
         case 47:  return StringTable.getStringById(4396);   // /
         case 58:  return StringTable.getStringById(4325);   // :
         case 59:  return StringTable.getStringById(4386);   // ;
         case 60:  return StringTable.getStringById(4359);   // <
         case 61:  return StringTable.getStringById(4338);   // =
         case 62:  return StringTable.getStringById(4362);   // >
         case 63:  return StringTable.getStringById(4383);   // ?
         case 64:  return StringTable.getStringById(4297);   // @
         case 33:  return StringTable.getStringById(4348);   // !
         case 37:  return StringTable.getStringById(4351);   // %
         case 196: return StringTable.getStringById(4273);   // Ä
         case 214: return StringTable.getStringById(4276);   // Ö
         case 220: return StringTable.getStringById(4279);   // Ü
         case 223: return StringTable.getStringById(4345);   // ß
         default:  return null;
      }
   }

   @Override
   public boolean updateFrame(Graphics g, int x, int y, int width, int height, ImageObserver imageobserver) {
      long currentTime = System.currentTimeMillis();
      if(this.position == null) {
         this.position = new Vec3(-50, height / 2, .1D);
      }

      Vec3 hostPos = new Vec3(ClientApplet.getNativeOffset(g));

      drawStage(g, x, y, width, height, imageobserver, this.getImageCache(), currentTime, hostPos);

      return isHostObserver(imageobserver) ? currentTime > this.nearDeadline : currentTime > this.endTime;
   }

   private final boolean isHostObserver(ImageObserver imageobserver) {
      return imageobserver instanceof Channel.ListCanvas;
   }

   private final void drawStage(Graphics g, int x, int y, int width, int height, ImageObserver imageobserver, Hashtable imageCache, long currentTime, Vec3 hostPos) {
      switch (stage) {
      case 0:
         drawChaser(g, x, y, width, height, imageobserver, imageCache, currentTime, hostPos);
         break;
      case 1:
         drawZoomIn(g, x, y, width, height, imageobserver, imageCache, currentTime, hostPos);
         break;
      case 2:
         drawWord(g, x, y, width, height, imageobserver, imageCache, currentTime, hostPos);
         break;
      case 3:
         drawRotatingSprites(g, x, y, width, height, imageobserver, imageCache, currentTime, hostPos);
         break;
      case 4:
         drawProgress(g, x, y, width, height, imageobserver, imageCache, currentTime, hostPos);
         break;
      default:
         this.endTime = this.nearDeadline = -1;
      }
   }
   private final void drawProgress(Graphics g, int x, int y, int width, int height, ImageObserver imageobserver,
         Hashtable imageCache, long currentTime, Vec3 hostPos) {
      int p0 = host.getItemTop(pathA);
      int p1 = host.getItemTop(pathB);

      if (progressStart == 0) {
         progressStart = currentTime;
      }

      long elapsed = currentTime - progressStart;

      // If either path is invalid, complete immediately
      if (p0 == Integer.MIN_VALUE || p1 == Integer.MIN_VALUE) {
         this.endTime = this.nearDeadline = -1;
         return;
      }

      // Calculate stretch position
      int startPos = -1;
      int endPos = -1;
      int stretchPos = -1;

      int maxRange = Math.abs(p0 - p1);
      float progress;

      if (this.phaseDuration <= 0) {
         // Stretching phases: position grows with time
         stretchPos = Math.min(
            (int)(elapsed * this.spinSpeed * this.phaseMultiplier / 1000),
            maxRange
         );
         progress = maxRange == 0 ? 1f : (float)stretchPos / (float)maxRange;
      } else {
         // Other phases use time-based progress (0.0 to 1.0), clamped
         progress = Math.min(1.0f, (float)elapsed / (float)this.phaseDuration);
      }

      // Draw based on phase
      if (phase == 0) {
         // Phase 0: track grows from the first item to the second
         drawTrack(g, p0, p1, stretchPos, imageobserver);
      } else if(phase == 1) {
         // Phase 1: cursor fades in, then the first marker shows
         drawTrack(g, p0, p1, maxRange, imageobserver);
         if(progress < (1.0f / 3.0f)) {

            drawScaledCursor(g, p0, 3f*progress, imageobserver);
         } else {
            drawArrow(g, true, p0, imageobserver);
         }
      } else if(phase  == 2){
         // Phase 2: bubble slides along the full track
         drawTrack(g, p0, p1, maxRange, imageobserver);
         drawMarker(g, p0, p1, stretchPos, 1f, imageobserver);
      }  else if (phase == 3) {
         // Phase 3: second marker shows, then the cursor fades out
         drawTrack(g, p0, p1, maxRange, imageobserver);
         if (progress < 0.6666666f) {
            drawArrow(g, false, p1, imageobserver);
         } else  {
            // Fade out cursor
            drawScaledCursor(g, p1, 1f - (progress * 3 - 2f), imageobserver);
         }
      }  else if (phase == 4) {
         // Phase 4: track shrinks
         drawTrack(g, p0, p1, maxRange - stretchPos, imageobserver);
      }


      // Advance to next phase when done
      if (progress >= 0.99999f) {
         advancePhase();
      }
   }

   // Draws cursor at position with the given alpha factor
   private final void drawScaledCursor(Graphics g, int p0, float f, ImageObserver imageobserver) {
      int yOffset = p0 + (7 - cursorSprite.getHeight(imageobserver) / 2);
      float alpha = ClientApplet.getNativeAlpha(g);
      ClientApplet.setNativeAlpha(g, alpha * f);
      try {
         Image img = cursorSprite.getImage();
         this.cacheImage(img);
         g.drawImage(img, 40, yOffset, imageobserver);
      } finally {
         ClientApplet.setNativeAlpha(g, alpha);
      }
   }

   // Draws one of the two markers at position
   private final void drawArrow(Graphics g, boolean direction, int p0, ImageObserver imageobserver) {
      int yOffset = p0 + (7 - cursorSprite.getHeight(imageobserver) / 2);
      Image arrow = direction ? yesSprite.getImage() : noSprite.getImage();
      this.cacheImage(arrow);
      g.drawImage(arrow, 40, yOffset, imageobserver);
   }

   // Draws bubble marker that slides from p0 towards p1 by stretchPos
   private final void drawMarker(
           Graphics g, int p0, int p1,
           int stretchPos, float scale, ImageObserver obs)
   {
	   int yOffset   = 7 - bubbleSprite.getHeight(obs) / 2;
	   int startY    = p0 + yOffset;
	   int markerPos = p0 + yOffset;

	   Image bubbleImg = bubbleSprite.getImage();
	   this.cacheImage(bubbleImg);

	   // Determine direction based on START and END, not current position vs start
	   boolean movingDown = startY < p1 + yOffset;

	   int adjustedPos = markerPos + (movingDown ? stretchPos : -stretchPos);

	   g.drawImage(bubbleImg, 40, adjustedPos, obs);
   }

   // Draws the background track from p0 to endPos, showing arrows at both ends
   private final void drawTrack(Graphics g, int p0Raw, int p1Raw, int stretchPos, ImageObserver imageobserver) {
      p0Raw += 13;
      p1Raw += 13;
      int endPos = (p0Raw < p1Raw) ? (p0Raw + stretchPos) : (p0Raw - stretchPos);

      int tileHeight = this.trackTile.getHeight(imageobserver);
      int tileWidth = this.trackTile.getWidth(imageobserver);

      // Draw the animated portion from the cursor to the second side
      if(p0Raw < endPos) {
         // stretching to down
         int y = p0Raw;
         if (tileHeight > 0) {
            while (y < endPos) {
               int hnum = endPos - y;
               hnum = Math.min(hnum, tileHeight);
               g.drawImage(this.trackTile.getImage(), 40, y, 40 + tileWidth, y + hnum,
                     0, 0, tileWidth, hnum, imageobserver);
               y += tileHeight;
            }
         }
      } else {
         // stretching up
         int y = p0Raw;
         if (tileHeight > 0) {
            while (y > endPos) {
               int offs = tileHeight - Math.min(y - endPos, tileHeight);
               g.drawImage(this.trackTile.getImage(), 40, y - tileHeight + offs, 40 + tileWidth, y,
                     0, offs, tileWidth, tileHeight, imageobserver);
               y -= tileHeight;
            }
         }
      }



     int cursorPosOffs = (p0Raw < endPos) ? p0Raw : endPos;
     int cursorPosEndOffs = (p0Raw < endPos) ? endPos : p0Raw;

      g.drawImage(this.trackTop.getImage(), 41, cursorPosOffs - 5, imageobserver);
      g.drawImage(this.trackBottom.getImage(), 41,cursorPosEndOffs, imageobserver);
   }

   // Advances to next phase and records start time
   private final void advancePhase() {
      switch(phase) {
         case 0:phase = 1;phaseDuration = 3000;break;
         case 1:phase = 2;phaseDuration = -1;phaseMultiplier = 1;break;
         case 2:phase = 3;phaseDuration = 3000;break;
         case 3:phase = 4;phaseDuration = -1; phaseMultiplier = 8;break;
         default:
            // Animation complete
            this.endTime = this.nearDeadline = -1;
            // Run the follow-up task if one is configured
            finish();
            phase = -1;
            break;

      }

      progressStart = System.currentTimeMillis();
   }

   /**
    * Called when animation completes. Starts the configured follow-up task, if enabled.
    */
   public void finish()
   {
	   if(getIntProperty(StringTable.getStringById(4252), 0) > 0) {
		   super.resources.startTask(
				   getStringProperty(StringTable.getStringById(4265), StringTable.getStringById(453)));
	   }
   }

   /**
    * Stage 0: Chasing ghost that pursues channel items
    */
   private final void drawChaser(Graphics g, int x, int y, int width, int height, ImageObserver imageobserver, Hashtable imageCache, long currentTime, Vec3 hostPos) {
      Vec3 nextPosition = nextChasePosition(currentTime, hostPos, x, y, width, height);
      if(nextPosition != null) {
         Vec3 finalPosition = new Vec3(nextPosition.x - this.ghostWidth / 2, nextPosition.y - this.ghostHeight / 2, nextPosition.scale);
         Image standImg = this.baseSprite.getImage();

         if(this.hasStarted()) {
            // Draw the base sprite
            g.drawImage(standImg, (int)finalPosition.x, (int)finalPosition.y, imageobserver);

            // Draw either flipped or normal sprite based on direction
            Image spriteImg = (this.flipped ?
               (isHostObserver(imageobserver) ? this.chaseFlipSprite : this.flipSprite)
               :
               (isHostObserver(imageobserver) ? this.chaseSprite : this.ghostSprite)
            ).getImage();

            g.drawImage(spriteImg, (int)finalPosition.x, (int)finalPosition.y, imageobserver);
            this.cacheImage(spriteImg);
            this.cacheImage(standImg);

            // Check if escaped past right edge of screen
            if(!chasing && finalPosition.x > width) {
               this.endTime = 0;
               // Move to host popup mode
               chasing = true;
               if(this.host != null) {
                  this.host.putOverlay(this.eventName, this);
                  // positioned on the host side
                  this.position = new Vec3((double)-ghostWidth, finalPosition.y, 1D);
                  this.nearDeadline += currentTime;
               }
            }
         } else {
            // Intro phase - draw with occasional flicker
            g.drawImage(standImg, (int)finalPosition.x, (int)finalPosition.y, imageobserver);
            if(Math.random() < 0.1D) {
               ClientApplet.setNativeAlpha(g, .005f);
               g.drawImage(this.ghostSprite.getImage(), (int)finalPosition.x, (int)finalPosition.y, 1, 1, imageobserver);
               ClientApplet.setNativeAlpha(g, 1);
            }
            Image spriteImg = this.flipSprite.getImage();
            g.drawImage(spriteImg, (int)finalPosition.x, (int)finalPosition.y, imageobserver);
            this.cacheImage(spriteImg);
            this.cacheImage(standImg);
         }
      }
   }

   /**
    * Calculate next position for the chasing ghost.
    * Two modes: chasing an item in the host list, or wave movement after the intro.
    */
   private final Vec3 nextChasePosition(long currentTime, Vec3 hostPos, int x, int y, int width, int height) {
	   idle = true;
      if(this.chasing) {
         // Chase mode - pursue the channel item
         int itemY = this.host.getItemPosition(this.eventName);
         double targetX = 1.0D;
         double targetY;
         boolean reachedItem = false;

         if(itemY < -100000) {
            // Item not found - fly offscreen
            if(this.position.x > 600D)
               this.nearDeadline = -1;
            targetX = 1000D;
            targetY = this.position.y;
         } else if(reachedTarget == false && this.position.x < 30) {
            // Still flying to the item
            targetX = 40;
            targetY = this.position.y;
         } else {
            // At the item - chase it
            reachedTarget = true;
            targetX = chaseSpeed;
            targetY = itemY + 8;
            reachedItem = true;
         }

         Vec3 nextPos = smoothMove(targetX, targetY, 1.0D, this.position, .1f, this.maxSpeed, currentTime, this.lastTime);
         this.lastTime = currentTime;
         this.position = nextPos;

         // Flip sprite when reaching the item
         if(reachedItem) {
            if(Math.abs(nextPos.y - targetY) < 3.0)
            {
               flipped = true;
               idle = false;
            }
         }

         return nextPos;
      } else {
         // Init mode - stay on the player, then coast along a swaying trajectory
         if(currentTime < this.introEnd) {
            // Before the intro ends, stay on the player
            if(x < -1000 || y < -1000) {
               return null; // Outside bounds
            }
            Vec3 finalScreenPos = new Vec3(x + getPlayerWidth() / 2, y + getPlayerHeight() / 2, .1D);
            position = new Vec3(hostPos.x + finalScreenPos.x, hostPos.y + finalScreenPos.y, .1D);
            this.lastTime = currentTime;
            return finalScreenPos;
         }

         this.started = true;

         // Wave-based movement with fading
         double waveX = sinWave(this.offsetX, this.divisorX, this.multiplierX, this.endTime - currentTime);
         double waveY = sinWave(this.offsetY, this.divisorY, this.multiplierY, this.endTime - currentTime);
         double scale = 1D;

         double fadeProgress = (double)(currentTime - this.introEnd) / (double)this.fadeDuration;
         double targetX = (width - (waveX + 1D) / 2D * ((width << 2) / 5)) * (1D - fadeProgress);
         Vec3 nextPos = smoothMove((double)width - targetX + 40
                 , (waveY + 1D) / 2D * (double)height ,
                 scale, this.position, .1f, this.maxSpeed, currentTime, this.lastTime);
         this.lastTime = currentTime;
         this.position = nextPos;
         return nextPos;
      }
   }

   /**
    * Stage 1: Zoom expanding background image
    */
   private final void drawZoomIn(Graphics g, int x, int y, int width, int height, ImageObserver imageobserver, Hashtable imageCache, long currentTime, Vec3 hostPos) {
      float introProg = (float)(currentTime - this.introEnd) / (float)(this.endTime - this.introEnd);
      Vec3 zoomPosition = nextCurvePosition(currentTime, hostPos, x, y, width, height);
      try {
      if(zoomPosition != null && this.zoomSprite != null) {
         if(introProg > 0.95f)
        	 ClientApplet.setNativeAlpha(g, (1-introProg) * 20f);
         int scaledWidth = (int)((double)this.zoomSprite.getWidth(null) * zoomPosition.scale);
         int scaledHeight = (int)((double)this.zoomSprite.getHeight(null) * zoomPosition.scale);

         if(scaledWidth < 1) {
            scaledWidth = 1;
         }
         if(scaledHeight < 1) {
            scaledHeight = 1;
         }

         int drawX = -scaledWidth / 2;
         int drawY = -scaledHeight / 2;

         Image img = this.zoomSprite.getImage();
         g.drawImage(img, drawX + (int)zoomPosition.x, drawY + (int)zoomPosition.y, scaledWidth, scaledHeight, imageobserver);
         this.cacheImage(img);

         // Display event name once animation is close to complete
         if(zoomPosition.scale >= 0.999D) {
            if(introProg < 0.8f)
               ClientApplet.setNativeAlpha(g, 10f*(introProg - 0.7f));
            ClientApplet.drawWrappedText(g, (int)zoomPosition.x, (int)zoomPosition.y - 50, 1, 1, this.eventName, 1, 0x20, 250  );
         }
      }
      } finally {
         ClientApplet.setNativeAlpha(g, 1f);
      }
   }

   /**
    * Stage 2: Word sprite crossing the screen, uncovering the letters behind it
    */
   private final void drawWord(Graphics g, int x, int y, int width, int height, ImageObserver imageobserver, Hashtable imageCache, long currentTime, Vec3 hostPos) {
      float progress = (currentTime - this.introEnd) * textSpeed / 1000.0f / (width + 100);
      measureLetters(imageobserver);
      int offsetX = 0;
      int baseY = height / 5;

      float scale = (textWidth < width) ? 1 : (float)textWidth / (float)width;
      int pos = (scale > 1.0f)
            ? 0
            : (width - textWidth) / 2;

      if(progress < 0)
         return;
      if(progress < 1.0f) {
         // Phase 1: Word sprite slides in from left, letters appear behind it
         this.started = true;
         int wordX = (int)(-100.0f + (progress * (width + 100)));

         drawLetterRow(g, imageobserver, imageCache, wordX, baseY, scale, pos);
         Image wordImg = wordSprite.getImage();
         g.drawImage(wordImg, wordX, baseY - wordImg.getHeight(imageobserver) / 2, imageobserver);
         this.cacheImage(wordImg);
      } else {
         // Phase 2: Word has passed, letters remain for textDelay
         this.endTime = Math.min(this.endTime, currentTime + textDelay);
         drawLetterRow(g, imageobserver, imageCache, width + 10, baseY, scale, pos);
      }
   }

   /**
    * Stage 3: Randomly rotated sprites flying across the screen on a curved path
    */
   private final void drawRotatingSprites(Graphics g, int x, int y, int width, int height, ImageObserver imageobserver, Hashtable imageCache, long currentTime, Vec3 hostPos) {
      float progress = (currentTime - this.introEnd) * spinSpeed / 1000.0f / (width + ringRadius);

      if(progress < 0)
         return;
      if(progress < 1.0f) {
         this.started = true;

         // Draw from back to front (higher index = further in queue)
         for(int i = this.ringSprites.length - 1; i >= 0; i--) {
            float offset = ringOffset(progress, i, width);
            int spriteX = xPosition(width, offset);
            int spriteY = yPosition(height, offset);

            Image img = this.ringSprites[i].getImage();

            Graphics2D g2d = (Graphics2D)g;
            // A random multiple of a fifth turn
            double angle = 1.2566370614359172 * (int)(5 * Math.random());
            int cx = img.getWidth(null) / 2;
            int cy = img.getHeight(null) / 2;
            g2d.translate(spriteX, spriteY);
            g2d.rotate(angle);
            try{g.drawImage(img, -cx, -cy, imageobserver);}finally{
               g2d.rotate(-angle);
               g2d.translate(-spriteX, -spriteY);
            }

            this.cacheImage(img);
         }
      } else {
         this.endTime = currentTime - 1;
      }
   }

   private final float ringOffset(float progress, int i, int width) {
      return progress + (float)(((this.ringSprites.length / 2) - i) * this.ringSpacing) / (float)width;
   }

   private final int xPosition(int width, float offset) {
      return (int)(-ringRadius + offset * (width + (ringRadius << 1)));
   }

   private final int yPosition(int height, float offset) {
      float progress = square((offset - 0.3f)/(0.7f));
      return (int)( progress * (height / 2)) + 50;
   }

   private final float square(float f) {
      return f * f;
   }
   /**
    * Draws the letters that lie left of the given x position
    */
   private final void drawLetterRow(Graphics g, ImageObserver imageobserver, Hashtable imageCache, int centerX, int baseY, float scale, int pos) {
      float actualScale = scale < 1.2f ? 1 : (scale / 1.2F);
      int x = pos;
      for(int i = 0; i < letters.length; i++) {
         ImageHolder holder = letters[i];
         if(holder == null || x >= centerX * scale) {
            x += letterWidths[i];
            continue;
         }
         Image img = holder.getImage();
         int imgWidth = img.getWidth(imageobserver);
         int imgHeight = img.getHeight(imageobserver);
         g.drawImage(img, (int)(x/scale), (int)(baseY - (imgHeight/2)/actualScale), (int)(imgWidth / actualScale), (int)(imgHeight / actualScale), imageobserver);
         x += letterWidths[i];
         this.cacheImage(img);
      }
   }

   /**
    * Measures total width of letter string and caches individual widths
    */
   private final void measureLetters(ImageObserver imageobserver) {
      int totalWidth = 0;
      for(int i = 0; i < letters.length; i++) {
         ImageHolder holder = letters[i];
         if(holder == null) {
            letterWidths[i] = 30;
         } else {
            letterWidths[i] = holder.getWidth(imageobserver);
         }
         totalWidth += letterWidths[i];
      }
      textWidth = totalWidth;
   }

   /**
    * Calculate next position for curve-based animation.
    */
   private final Vec3 nextCurvePosition(long currentTime, Vec3 hostPos, int x, int y, int width, int height) {
      if(currentTime < this.introEnd) {
         // Before the intro ends, stay on the player
         if(x < -1000 || y < -1000) {
            return null; // Outside bounds
         }
         Vec3 finalScreenPos = new Vec3(x + getPlayerWidth() / 2, y + getPlayerHeight() / 2, .1D);
         position = new Vec3(hostPos.x + finalScreenPos.x, hostPos.y + finalScreenPos.y, .1D);
         this.lastTime = currentTime;
         return finalScreenPos;
      }
      this.started = true;

      // Curve-based movement with scaling
      double waveX = sinWave(this.offsetX2, this.divisorX2, this.multiplierX2, this.endTime - currentTime);
      double waveY = sinWave(this.offsetY2, this.divisorY2, this.multiplierY2, this.endTime - currentTime);
      double scale = (Math.sin((currentTime - this.introEnd) / 1000D) + 1) / 2 * .4 + .1D;

      double progress = (double)(currentTime - this.introEnd) / (double)(this.endTime - this.introEnd);
      if(progress > .7f) { // end: settle in the center at full size
         waveX = 0;
         waveY = 0;
         scale = 1.0;
      } else if(progress > .5) { // quieten down
         double coef = (.7f - progress) * 5;
         waveX *= coef;
         waveY *= coef;
         scale = (1.0 - coef) + coef * scale;
      }
      Vec3 targetPos = smoothMove((waveX + 1D) / 2D * (double)width, (waveY + 1D) / 2D * (double)height,
              scale, this.position, .1f, 40, currentTime, this.lastTime);
      this.lastTime = currentTime;
      this.position = targetPos;

      return targetPos;
   }

   /**
    * Nested sine wave over the time of day.
    */
   public static double sinWave(double amplitude, double speed, double distance, long wavePos) {
      return Math.sin(Math.sin(-(wavePos % 86400000L * 2.0F * 3.1415F / 1000.0F / 6.0F) / (speed) + (amplitude)) * distance);
   }

   /**
    * Smooth interpolation that caps maximum movement speed.
    */
   public static Vec3 smoothMove(double targetX, double targetY, double targetScale, Vec3 startPos, float smoothing, double maxSpeed, long currentTime, long lastTime) {
      if(currentTime <= lastTime) {
         return startPos;
      }
      Vec3 targetPos = lerpVector(targetX, targetY, targetScale, startPos, smoothing);
      double distance = targetPos.distanceTo(startPos);
      double maxDistance = maxSpeed * (double)(currentTime - lastTime) / 1000D;
      if(distance > maxDistance) {
         targetPos = lerpVector(targetPos.x, targetPos.y, targetPos.scale, startPos, maxDistance / distance);
      }
      return targetPos;
   }

   /**
    * Linear interpolation between two positions.
    */
   public static Vec3 lerpVector(double targetX, double targetY, double targetScale, Vec3 startPos, double smoothing) {
      double newX = targetX * smoothing + startPos.x * (1.0D - smoothing);
      double newY = targetY * smoothing + startPos.y * (1.0D - smoothing);
      double newScale = targetScale * smoothing + startPos.scale * (1.0D - smoothing);
      return new Vec3(newX, newY, newScale);
   }

   /**
    * 3D vector class using doubles for screen position and scale.
    */
   public static class Vec3 {
      double x;
      double y;
      double scale;

      public Vec3(double x, double y) {
         this(x, y, 1D);
      }

      public Vec3(Point pt) {
         this(pt.x, pt.y, 1D);
      }

      public Vec3(double x, double y, double scale) {
         this.x = x;
         this.y = y;
         this.scale = scale;
      }

      public double distanceTo(Vec3 other) {
         return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y));
      }
   }

   public boolean hasStarted() {
      return this.started;
   }

   public int getPlayerHeight() {
      return stage == 2 ? 1 : 20;
   }

   public int getPlayerWidth() {
      return stage == 2 ? 1 : 20;
   }

   @Override
   protected void drawFrame(Graphics g, int i, int j, ImageObserver imageobserver) {
   }
}
