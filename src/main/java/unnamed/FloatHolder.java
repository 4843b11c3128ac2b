/*
 * Wraps one public float so callers can share and change it.
 */
package unnamed;

public class FloatHolder {
	public float value;
	
	public FloatHolder() {
		// Starts at -1 rather than Java's default 0.
		this.value = -1;
	}
}
