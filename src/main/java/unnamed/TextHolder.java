package unnamed;

import java.awt.Color;
import java.awt.Component;

/**
 * An input line of a chat window, whatever component shows it
 * (normally a {@link HintTextField}).
 */
public interface TextHolder
{
	/**
	 * @return the component to add to a container
	 */
	Component asComponent();

	/**
	 * Tell the field the window it types into.
	 */
	void attach(Component owner);

	String getText();

	void setText(String text);

	boolean isEditable();

	void setEditable(boolean editable);

	void setBackground(Color color);

	void setForeground(Color color);

	void requestFocus();

	void selectAll();

	int getCaretPosition();

	void setCaretPosition(int position);
}
