package unnamed;

/**
 * Something that holds an editable text.
 */
public interface ITextHolder {
	void setText(String text);

	String getText();
}
