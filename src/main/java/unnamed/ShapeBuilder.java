package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Vector;

public class ShapeBuilder {

	public static Component[] buildFrame(final String template, final GraphicsUtil workspace, final Rectangle bounds, final int arcSize) {
		// Calculate inner bounds.
		final int spaceDiff = (int)(arcSize - Math.floor(arcSize / 1.414213562373));
		workspace.setBounds(bounds.x + spaceDiff, bounds.y + spaceDiff, bounds.width - (2 * spaceDiff), bounds.height - (2 * spaceDiff));
		
		// Draw center
		workspace.reset();
		workspace.setBackground(Color.white);
		workspace.accentColor = Color.red;
		
		final ResourceManager rm = ResourceManager.getInstance(template, 0);
		final OffsetImageDrawer painter = new OffsetImageDrawer(rm, bounds, workspace);
		final SegmentCounter counter = new SegmentCounter(-1);
		
		Vector result;
		
		// An arcSize of 0 or 1 builds no filler or edges; only the workspace is returned.
		if (arcSize > 1) {
			// Draw filler.
			final Component center = new SegmentPanel(painter, counter);
			// Spans the full width, minus arcSize rows at the top and at the bottom (arcSize << 1
			// is 2 * arcSize).
			center.setBounds(bounds.x, bounds.y + arcSize, bounds.width, bounds.height - (arcSize << 1));
	
			// Draw top and bottom.
			result = buildSegments(center, arcSize, painter, counter);
			
			result.addElement(center);
		}
		else {
			result = new Vector();
		}
		
		workspace.setRenderer(painter);
		// The workspace is always the last element of the returned array.
		result.addElement(workspace);
		
		final Component[] results = new Component[result.size()];
		for (int i = 0; i < results.length; i++) results[i] = (Component)result.elementAt(i);
		
		return results;
	}
	
	/**
	 * Builds the <code>Component</code>s for the top and bottom edges of a
	 * rounded frame around <code>center</code>. Each edge is made of segments
	 * whose width follows the arc; rows with the same inset share one segment.
	 * 
	 * @param arcSize The radius of the arc being drawn.
	 */
	public static Vector buildSegments(final Component center, final int arcSize, final Renderer painter, final SegmentCounter counter) {
		final Vector result = new Vector();
		
		final Rectangle centerBounds = center.getBounds();
		
		// Draw top and bottom.
		for (int i = 0; i < arcSize; i++) {
			// Merge consecutive rows with the same inset into one segment.
			int segmentHeight = 1;
			
			// Row 0 touches the center, and the inset grows toward the outer rows. For arcSize 4
			// the insets are 0, 0, 1, 2, so rows 0 and 1 become one segment of height 2.
			int inset = arcInset(arcSize, i);
			while ((i + 1 < arcSize) && (inset == arcInset(arcSize, i + 1))) {
				i++;
				segmentHeight++;
			}

			// Add top.
			final Component topPane = new SegmentPanel(painter, counter);
			// After merging, i is the outermost row of the run, so the segment starts i + 1 pixels
			// above the center.
			topPane.setBounds(centerBounds.x + inset, centerBounds.y - i - 1, centerBounds.width - (2 * inset), segmentHeight);
			result.addElement(topPane);
			
			// Add bottom.
			final Component bottomPane = new SegmentPanel(painter, counter);
			// The mirror of the top segment: the run ends i + 1 pixels below the center, so it
			// starts segmentHeight - 1 pixels earlier.
			bottomPane.setBounds(centerBounds.x + inset, centerBounds.y + centerBounds.height + i + 1 - segmentHeight, centerBounds.width - (2 * inset), segmentHeight);
			result.addElement(bottomPane);
		}
		
		// Counts only the edge segments. The center that buildFrame adds afterwards shares this
		// counter but is not counted.
		counter.setCount(result.size());
		
		return result;
	}
	
	/**
	 * Calculates in inset for the arc used in drawing the surrounding.
	 */
	private static int arcInset(final int arcSize, final double row) {
		final double rowCenter = row + 0.5;
		// Uses the middle of the row. For arcSize 4 and row 3: 4 - sqrt(16 - 12.25) = 2.06, which
		// rounds to 2.
		return (int)Math.round(arcSize - Math.sqrt(arcSize * arcSize - (rowCenter * rowCenter)));
	}
}
