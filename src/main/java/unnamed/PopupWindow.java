package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A popup window the server opens through {@link WindowManager}: the first line
 * of its text as a heading, the rest below it, and a button that closes it.
 * Each of the three parts takes its own {@link FontSpec}.
 */
public class PopupWindow extends BaseDialog implements ActionListener
{
	private final String key;
	private final Label heading = new Label();
	private final TextArea body = new TextArea("", 6, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
	private final Button close = new Button("OK");

	/**
	 * @param key the window's id, as the server names it
	 */
	public PopupWindow(String key, AppContext context)
	{
		super(key);
		this.key = key;
		body.setEditable(false);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(close);
		close.addActionListener(this);
		setLayout(new BorderLayout());
		add(heading, BorderLayout.NORTH);
		add(body, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				dispose();
			}
		});
	}

	/** @param listener told when the button is pressed */
	public void addActionListener(ActionListener listener)
	{
		close.addActionListener(listener);
	}

	public String getKey()
	{
		return key;
	}

	/**
	 * Show a text: its first line as the heading, in the first spec; the rest in
	 * the second; the close button in the third. A null spec keeps the default.
	 */
	public void showContent(String text, FontSpec first, FontSpec second, FontSpec third)
	{
		if (text == null)
		{
			text = "";
		}
		int end = text.indexOf('\n');
		heading.setText(end < 0 ? text : text.substring(0, end));
		body.setText(end < 0 ? "" : text.substring(end + 1));
		applySpec(heading, first, Font.BOLD);
		applySpec(body, second, Font.PLAIN);
		applySpec(close, third, Font.PLAIN);
		pack();
	}

	private static void applySpec(Component part, FontSpec spec, int style)
	{
		if (spec != null)
		{
			part.setFont(new Font(Font.DIALOG, style, spec.size));
			part.setForeground(spec.color);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		dispose();
	}
}
