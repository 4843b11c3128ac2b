/*
 * Narrows the AWT preferred width by five pixels when the checkbox label is empty.
 */
package unnamed;

import java.awt.Checkbox;
import java.awt.Dimension;

public class CompactCheckbox extends Checkbox {
	@Override
	public Dimension preferredSize() {
		Dimension preferredSize = super.preferredSize();
		if(getLabel().length() == 0) {
			preferredSize.width -= 5;
		}
		return preferredSize;
	}
}
