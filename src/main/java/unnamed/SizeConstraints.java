/*
 * Reads an optional Integer offset, minimum size and maximum size from a parameter table, raising
 * each negative value to 0; missing keys keep 0, 0 and 10000.
 */
package unnamed;

import java.util.Hashtable;

public class SizeConstraints {
	public int maxSize = 10000;
	public int minSize = 0;
	public int offset = 0;
	
	public SizeConstraints(Hashtable params) {
		Integer initialOffset = (Integer)params.get(StringTable.get(2526));
		offset = Math.max(0, initialOffset != null ? initialOffset.intValue() : offset);
		
        // One key sets both bounds first, so the separate minimum and maximum keys read next
        // override it.
        Integer minmaxWidth = (Integer)params.get(StringTable.get(29467));
        
        minSize = Math.max(0, minmaxWidth != null ? minmaxWidth.intValue() : minSize);
        maxSize = Math.max(0, minmaxWidth != null ? minmaxWidth.intValue() : maxSize);
        
        Integer minWidth = (Integer)params.get(StringTable.get(29474));
        minSize = Math.max(0, minWidth != null ? minWidth.intValue() : minSize);
        
        Integer maxWidth = (Integer)params.get(StringTable.get(29484));
        maxSize = Math.max(0, maxWidth != null ? maxWidth.intValue() : maxSize);
	}
}
