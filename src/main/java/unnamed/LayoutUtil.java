package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Builds the canvas items of a document from its item records. An item
 * record ("item") has the fields: "name"; "kind", one of "label", "text",
 * "check", "button", "list", "child" and "meter" (styled by its attributes,
 * see {@link StatusBar}); "x" and "y", the item's top left
 * corner; "width" and "height"; "text", its text (a label's or button's
 * text, a text field's or a list's content, a check's "true", a child's
 * label); "value", a child's value; "command", a button's command; "image",
 * a button's image; "size", the font size; "caption", a text shown left of
 * the item; and "attributes", a record of key/value entries. Only the name and
 * kind are needed.
 */
public class LayoutUtil {

	/**
	 * @return the bounds that put an item of the given size at the given top
	 *         left corner
	 */
	public static ItemBounds createBounds(int x, int y, int width, int height) {
		return new ItemBounds(x + width / 2, y + height / 2);
	}

	/**
	 * Builds the items of a record, named as the record says.
	 * 
	 * @see #createNamedItems
	 */
	public static CanvasItem[] createItems(DataRecord record, ImageHolder mark,
			int defaultHeight, int fontSize, int scrollPosition,
			DocumentCanvas canvas, int left, Hashtable fonts) {
		return createNamedItems(record.getString("name"), record, mark,
				defaultHeight, fontSize, scrollPosition, canvas, left,
				fonts, false);
	}

	/**
	 * Builds the items of a record.
	 * 
	 * @param mark the image of a check's tick
	 * @param defaultHeight the height of an item that gives none
	 * @param fontSize the size of a text that gives none
	 * @param scrollPosition how far the items are scrolled up
	 * @param left the x of an item that gives none
	 * @param fonts the fonts made so far, by size
	 * @param empty true to leave out the record's values, for a new row
	 * @return the item, or null for a record of an unknown kind, and its
	 *         caption, or in place of an unknown item a label showing its
	 *         text
	 */
	public static CanvasItem[] createNamedItems(String name, DataRecord record,
			ImageHolder mark, int defaultHeight, int fontSize,
			int scrollPosition, DocumentCanvas canvas, int left,
			Hashtable fonts, boolean empty) {
		String kind = record.getString("kind");
		String text = record.getString("text");
		int x = record.hasKey("x") ? record.getInt("x") : left;
		int y = (record.hasKey("y") ? record.getInt("y") : 0) - scrollPosition;
		int w = record.hasKey("width") ? record.getInt("width") : 200;
		int h = record.hasKey("height") ? record.getInt("height")
				: defaultHeight;
		int size = record.hasKey("size") ? record.getInt("size") : fontSize;
		Font font = (Font) fonts.get(new Integer(size));
		if (font == null) {
			font = new Font(Font.DIALOG, Font.PLAIN, size);
			fonts.put(new Integer(size), font);
		}

		CanvasItem item = null;
		if ("label".equals(kind)) {
			item = new TextLabel(name, 10, text, null, size, Font.PLAIN,
					Color.black, null, 0, 0);
		} else if ("text".equals(kind)) {
			TextBox box = new TextBox((empty || text == null) ? "" : text);
			box.setFont(font);
			item = new ScrollHost(10, canvas, name, w, h, box);
		} else if ("check".equals(kind)) {
			item = new CheckItem(10, name, Math.min(h, 16), mark, !empty
					&& "true".equals(text));
		} else if ("button".equals(kind)) {
			ButtonItem button = new ButtonItem(10, name, record
					.getString("image"), record.getString("image"), h, 2,
					text, size, Color.white, Color.black, record
							.getString("command"));
			if (record.hasKey("width")) {
				button.setButtonWidth(w);
			}
			item = button;
		} else if ("list".equals(kind)) {
			ListItem list = new ListItem(10, canvas.getContext(), canvas, name,
					w, h);
			list.getTextView().setFont(font);
			StringTokenizer lines = new StringTokenizer(text == null ? ""
					: text, "\n");
			while (lines.hasMoreTokens()) {
				list.getTextView().appendLine(lines.nextToken());
			}
			item = list;
		} else if ("child".equals(kind)) {
			item = new ChildItem(10, name, w, h, text, empty ? "" : record
					.getString("value"));
		} else if ("meter".equals(kind)) {
			Hashtable style = getProperties(record);
			if (record.hasKey("width") && !style.containsKey("width")) {
				style.put("width", String.valueOf(w));
				style.put("height", String.valueOf(h));
			}
			item = new MeterItem(10, name, canvas.getContext(), canvas, style);
		}

		CanvasItem label = null;
		String caption = record.getString("caption");
		if (item == null) {
			label = new TextLabel(name, 10, text == null ? name : text, null,
					size, Font.ITALIC, Color.red, null, 0, 0);
			label.applyBounds(createBounds(x, y, label.getItemWidth(), label
					.getItemHeight()));
		} else {
			item.applyBounds(createBounds(x, y, item.getItemWidth(), item
					.getItemHeight()));
			if (caption != null) {
				label = new TextLabel(null, 10, caption, null, size,
						Font.PLAIN, Color.black, null, 0, 0);
				label.applyBounds(new ItemBounds(x - 6 - label.getItemWidth()
						/ 2, y + item.getItemHeight() / 2));
			}
		}
		return new CanvasItem[] { item, label };
	}

	/**
	 * @return the key/value entries of the record's "attributes", or none
	 */
	public static Hashtable getProperties(DataRecord record) {
		DataRecord attributes = record.getRecord("attributes");
		return (attributes == null) ? new Hashtable() : attributes
				.toHashtable(attributes);
	}

	/**
	 * Applies an input rule to a text item: "limit(N)", at most N characters,
	 * or "digits", digits only.
	 */
	public static void applyMatch(CanvasItem item, final String rule,
			final String argument) {
		if (!(item instanceof ScrollHost)
				|| !(((ScrollHost) item).getContent() instanceof JTextComponent)) {
			return;
		}
		JTextComponent text = (JTextComponent) ((ScrollHost) item).getContent();
		if (!(text.getDocument() instanceof AbstractDocument)) {
			return;
		}
		final int limit = ("limit".equalsIgnoreCase(rule) && argument != null) ? Integer
				.parseInt(argument)
				: Integer.MAX_VALUE;
		final boolean digits = "digits".equalsIgnoreCase(rule);
		((AbstractDocument) text.getDocument())
				.setDocumentFilter(new DocumentFilter() {
					public void insertString(FilterBypass fb, int offset,
							String string, AttributeSet attr)
							throws BadLocationException {
						replace(fb, offset, 0, string, attr);
					}

					public void replace(FilterBypass fb, int offset,
							int length, String string, AttributeSet attrs)
							throws BadLocationException {
						if (string == null) {
							string = "";
						}
						if (digits) {
							string = string.replaceAll("\\D", "");
						}
						int room = limit
								- (fb.getDocument().getLength() - length);
						if (string.length() > room) {
							string = string.substring(0, Math.max(0, room));
						}
						super.replace(fb, offset, length, string, attrs);
					}
				});
	}
}
