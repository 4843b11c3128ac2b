/*
 * An AWT container that paints through an offscreen image. It fills the buffer with a gradient, or
 * with a background image, then paints its children into the buffer and copies the result to the
 * screen in one call. The image can be its own or come from the nearest BufferedContainer ancestor
 * that has one. With no image, gradient or forced buffering, it paints directly. Image loading
 * reports back through imageUpdate, which repaints and may pack the enclosing frame once.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.ImageObserver;

class BufferedContainer extends Container {
  private ImageHolder imageSource = null;
  private Color[] gradientColors;
  private boolean forceBuffer;
  private boolean packed;
  /**
   * Both sizes start at -1, so the first buffered paint always allocates a buffer.
   */
  private int bufferHeight = -1;
  private int bufferWidth = -1;
  private Image buffer = null;
  private Graphics bufferGraphics = null;
  /**
   * Zero in both fields means no explicit preferred size was set.
   */
  private int prefWidth;
  private int prefHeight;

  public BufferedContainer() {
  }

  public BufferedContainer(LayoutManager layout) {
    this(layout, null);
  }

  public BufferedContainer(LayoutManager layout, ImageHolder imageSource) {
    setLayout(layout);
    this.imageSource = imageSource;
  }

  public BufferedContainer setForceBuffer(boolean forceBuffer) {
    this.forceBuffer = forceBuffer;
    return this;
  }

  public Image getImage() {
    return imageSource == null ? null : imageSource.getImage();
  }

  public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
    if ((infoflags & ImageObserver.ALLBITS) != 0) {
      // The frame is packed at most once, and only for an empty container with no explicit size,
      // so it can take on the newly loaded image size. Returning false tells AWT this image needs
      // no more updates.
      if ((getComponentCount() == 0) && ((prefWidth | prefHeight) == 0) && (!packed)) {
        packed = true;
        ((Frame)ClientApplet.findRootContainer(this)).pack();
      }
      repaint();
      return false;
    }
    return true;
  }

  /**
   * Calling paint directly skips the default background clear, which would show as flicker before
   * the buffer is copied.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void setGradientColors(Color[] colors) {
    gradientColors = colors;
  }

  public void paint(Graphics g) {
    Rectangle bounds = getBounds();
    Image image = getImage();
    Component parent = this;
    // The walk stops at a Window or at the first image found. parent stays this when this
    // container has its own image, and otherwise ends at the ancestor that supplied one.
    while ((parent != null) && (!(parent instanceof Window)) && (image == null)) {
      parent = parent.getParent();
      if ((parent != null) && ((parent instanceof BufferedContainer)))
        image = ((BufferedContainer)parent).getImage();
    }
    int width = bounds.width;
    int height = bounds.height;
    if ((width <= 0) || (height <= 0) || ((image == null) && (this.gradientColors == null) && (!this.forceBuffer))) {
      super.paint(g);
      return;
    }
    if ((this.buffer == null) || (width != this.bufferWidth) || (height != this.bufferHeight)) {
      if (this.bufferGraphics != null) {
        this.bufferGraphics.dispose();
        this.buffer.flush();
      }
      this.buffer = null;
      this.bufferGraphics = null;
      this.buffer = createImage(width, height);
      this.bufferGraphics = this.buffer.getGraphics();
      this.bufferWidth = width;
      this.bufferHeight = height;
    }
    if (this.gradientColors != null)
      GraphicsUtil.fillGradient(this.bufferGraphics, 0, 0, bounds.width, bounds.height, this.gradientColors);
    else if (image != null) {
      Dimension size = getSize();
      this.bufferGraphics.setColor(getBackground());
      this.bufferGraphics.fillRect(0, 0, size.width, size.height);
      try {
        // The ancestor's image is drawn at the ancestor's offset so it lines up with what the
        // ancestor shows. For example, an ancestor at screen (100,50) and this container at
        // (130,70) give an origin of (-30,-20). getLocationOnScreen throws when the component is
        // not showing, and the catch then stretches the image over this container instead.
        Point loc = parent.getLocationOnScreen();
        Point myLoc = getLocationOnScreen();
        Dimension parentSize = parent.getSize();
        this.bufferGraphics.drawImage(image, loc.x - myLoc.x, loc.y - myLoc.y, parentSize.width, parentSize.height, this);
      } catch (Exception e) {
        this.bufferGraphics.drawImage(image, 0, 0, width, height, this);
      }
    }
    super.paint(this.bufferGraphics);
    g.drawImage(this.buffer, 0, 0, width, height, null);
  }

  public Dimension preferredSize() {
    Dimension size = super.preferredSize();
    // A container with children ignores the image size unless explicit dimensions were set. The OR
    // is zero only when both values are zero. Each axis falls back from the explicit value, to a
    // positive image size, to the layout size. For example, prefWidth 0, prefHeight 40 and a
    // 200x100 image give 200x40.
    if ((this.imageSource == null) || (((this.prefWidth | this.prefHeight) == 0) && (getComponentCount() > 0)))
      return size;
    int imageWidth = this.prefWidth > 0 ? this.prefWidth : this.imageSource.getWidth(this) > 0 ? this.imageSource.getWidth(null) : size.width;
    int imageHeight = this.prefHeight > 0 ? this.prefHeight : this.imageSource.getHeight(this) > 0 ? this.imageSource.getHeight(null) : size.height;
    return new Dimension(imageWidth, imageHeight);
  }

  public void setPreferredDimensions(int prefWidth, int prefHeight) {
    this.prefWidth = prefWidth;
    this.prefHeight = prefHeight;
  }
}
