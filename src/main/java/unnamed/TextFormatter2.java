/*
 * Formats raw text, given prior input, prior output and padding.
 */
package unnamed;

public interface TextFormatter2 {
	
	public String format(final String raw, final String priorIn, final String priorOut, final int padding);
}
