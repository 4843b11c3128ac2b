/*
 * Keeps a frame's content area at the canvas's base aspect ratio while it is resized. Each resize
 * divides the inner size (frame minus insets) by the base size per axis and scales the base size
 * by one of those ratios. The result falls back to the smaller ratio if it would exceed the
 * screen, and to the base size if it is larger than that. Frame and canvas are then resized
 * together.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

final class WindowResizeListener implements ComponentListener {
  private final JFrame frame;
  private final DocumentCanvas sizeSource;
  private Dimension lastSize = new Dimension(1, 1);

  WindowResizeListener(JFrame frame, DocumentCanvas sizeSource) {
    this.frame = frame;
    this.sizeSource = sizeSource;
  }

  protected boolean exceedsScreen(Dimension size) {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    return size.width > screenSize.width || size.height > screenSize.height;
  }

  protected boolean exceedsBaseSize(Dimension size) {
    return size.width > sizeSource.getBaseWidth() || size.height > sizeSource.getBaseHeight();
  }

  /**
   * Scales both sides by one factor: the smaller ratio when useMin is set, so the result fits
   * inside the frame, otherwise the larger one.
   */
  private final Dimension scaleDimension(Dimension base, double widthRatio, double heightRatio, boolean useMin) {
    double scale;
    if (useMin) {
      scale = widthRatio < heightRatio ? widthRatio : heightRatio;
    } else {
      scale = widthRatio > heightRatio ? widthRatio : heightRatio;
    }

    Dimension scaled = new Dimension();
    scaled.width = (int) Math.round(scale * base.width);
    scaled.height = (int) Math.round(scale * base.height);
    return scaled;
  }

  public void componentResized(ComponentEvent e) {
    Dimension frameSize = frame.getSize();
    Insets frameInsets = frame.getInsets();
    frameSize.height -= frameInsets.top;
    frameSize.height -= frameInsets.bottom;
    frameSize.width -= frameInsets.left;
    frameSize.width -= frameInsets.right;

    Dimension prevSize = lastSize;
    // Saved before the size check, so even a zero-size event updates the baseline for the next
    // delta.
    lastSize = new Dimension(frameSize);

    if (frameSize.height > 0 && frameSize.width > 0) {
      double widthRatio = frameSize.width / (double) sizeSource.getBaseWidth();
      double heightRatio = frameSize.height / (double) sizeSource.getBaseHeight();

      int widthDelta = frameSize.width - prevSize.width;
      int heightDelta = frameSize.height - prevSize.height;
      // Grow to the larger ratio only when the user enlarged exactly one side
      boolean useMinScale = (widthDelta != 0 || heightDelta <= 0) && (widthDelta <= 0 || heightDelta != 0);

      // For example, with base 400x300 and an inner size of 500x300 after widening only, the
      // ratios are 1.25 and 1.0. Grow mode picks 1.25, giving 500x375, which exceeds the base and
      // becomes 400x300.
      Dimension targetSize = scaleDimension(sizeSource.getBaseSize(), widthRatio, heightRatio, useMinScale);
      if (!useMinScale && exceedsScreen(targetSize)) {
        targetSize = scaleDimension(sizeSource.getBaseSize(), widthRatio, heightRatio, true);
      }

      if (exceedsBaseSize(targetSize)) {
        targetSize = (Dimension) sizeSource.getBaseSize().clone();
      }

      int adjustW = frameSize.width - targetSize.width;
      int adjustH = frameSize.height - targetSize.height;
      // Resizes only when the difference is more than one pixel, so rounding differences do not
      // cause another resize.
      if (adjustW > 1 || adjustH > 1 || adjustW < -1 || adjustH < -1) {
        Dimension resized = frame.getSize();
        // The outer size changes by the same amount as the inner area, which keeps the insets
        // unchanged.
        resized.width -= adjustW;
        resized.height -= adjustH;
        sizeSource.setSize(targetSize);
        frame.setSize(resized);
      }
    }
  }

  public void componentMoved(ComponentEvent e) {
  }

  public void componentShown(ComponentEvent e) {
  }

  public void componentHidden(ComponentEvent e) {
  }
}
