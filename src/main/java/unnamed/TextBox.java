package unnamed;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * The text field of a document's text items: a wrapping text area.
 */
public class TextBox extends JTextArea implements ITextHolder {

	private static final long serialVersionUID = 1L;

	public TextBox(String text) {
		super(text);
		setLineWrap(true);
		setWrapStyleWord(true);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createLineBorder(java.awt.Color.gray), BorderFactory
				.createEmptyBorder(1, 3, 1, 3)));
	}
}
