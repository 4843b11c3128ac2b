package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;

/**
 * One strip of a rounded frame ({@link ShapeBuilder}): it paints its own
 * slice of the frame's skin through the shared {@link Renderer}.
 */
public class SegmentPanel extends Component
{
	private final Renderer renderer;
	private final SegmentCounter counter;

	public SegmentPanel(Renderer renderer, SegmentCounter counter)
	{
		this.renderer = renderer;
		this.counter = counter;
	}

	@Override
	public void paint(Graphics g)
	{
		counter.painted();
		renderer.drawImage(g, getBounds(), this);
	}

	@Override
	public void update(Graphics g)
	{
		paint(g);
	}

	/** A finished image repaints the whole frame, once for all its segments; a new animation frame repaints this segment. */
	@Override
	public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height)
	{
		Container parent = getParent();

		if ((flags & ALLBITS) != 0 && parent != null && counter.startRepaint())
		{
			parent.repaint();
		}
		else if ((flags & FRAMEBITS) != 0)
		{
			repaint();
		}

		return (flags & (ALLBITS | ABORT | ERROR)) == 0;
	}
}
