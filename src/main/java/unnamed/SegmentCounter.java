package unnamed;

/**
 * Shared by the segments of one rounded frame ({@link ShapeBuilder}): it counts
 * down the segments still to repaint, so that an image update repaints the
 * frame once rather than once for each segment.
 */
public class SegmentCounter
{
	private int count;
	private int pending = 0;

	/**
	 * @param count the number of segments, or -1 while unknown
	 */
	public SegmentCounter(int count)
	{
		this.count = count;
	}

	public synchronized void setCount(int count)
	{
		this.count = count;
	}

	/** @return true when no repaint is pending, which starts one for every segment */
	synchronized boolean startRepaint()
	{
		if (pending > 0)
		{
			return false;
		}

		pending = count;
		return true;
	}

	/** Called by each segment as it paints. */
	synchronized void painted()
	{
		if (pending > 0)
		{
			--pending;
		}
	}
}
