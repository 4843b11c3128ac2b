/*
 * Routes copy, cut and paste shortcuts through the JNLP clipboard service, using a global key
 * dispatcher registered once by install(), and wraps the JNLP file open and save dialogs. Each
 * JNLP service is looked up on first use and cached in a static field. The static logger doubles
 * as the marker that install() has run. Shortcuts act on the focused text component, or on the
 * text component inside a DocumentCanvas's focused item. After a handled copy, cut or paste, the
 * enclosing frame is brought forward.
 */
package unnamed;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.jnlp.ClipboardService;
import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.FileSaveService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class ClipboardHelper {

	/**
	 * A non-null value means install() has already run, and it is also where errors are reported.
	 */
	private static ClientApplet logger = null;
	private static ClipboardService clipboardService = null;
	private static FileOpenService fileOpenService = null;
	private static FileSaveService fileSaveService;

	/**
	 * Handles copy, cut and paste shortcuts on the focused text component
	 * through the JNLP clipboard service, and closes the frame on Meta+W.
	 */
	private final static KeyEventDispatcher shortcutDispatcher = new KeyEventDispatcher() {

		public boolean dispatchKeyEvent(KeyEvent ke) {
			int kind;
			// Events that are not shortcuts return false so normal dispatch goes on. Only Meta+W
			// is acted on here, by closing its window.
			if (ke == null || (kind = getShortcutKind(ke)) <= 0) {
				if (ke.getID() == KeyEvent.KEY_PRESSED
						&& ke.getModifiers() == InputEvent.META_MASK && ke.getKeyCode() == KeyEvent.VK_W) {
					Component c = ke.getComponent();
					// Climbs to the first JFrame or the topmost parent, so a plain top-level Frame
					// is closed as well.
					while (!(c instanceof JFrame) && c.getParent() != null)
						c = c.getParent();
					if (c instanceof Frame) {
						Frame f = (Frame) c;
						{
							f.setVisible(false);
							f.dispose();
						}
					}
				}
				return false;
			}

			// Uses the keyboard focus owner rather than the event's source component.
			Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (!(c instanceof JTextComponent))
				return false;
			if (((JTextComponent) c).getDocument() == null)
				return false;
			JTextComponent jtc = (JTextComponent) c;
			// For a DocumentCanvas the target becomes the text view inside the focused item's
			// scroll host, unwrapping a JScrollPane viewport if there is one.
			if (jtc instanceof DocumentCanvas) {
				CanvasItem panel = ((DocumentCanvas) jtc).getFocusedItem();
				if (panel instanceof ScrollHost) {
					c = ((ScrollHost) panel).getContent();
					if (((c instanceof JScrollPane)))
						c = ((JScrollPane) c).getViewport().getView();
					if (c instanceof JTextComponent) {
						jtc = (JTextComponent) c;
					}
				}
			}
			try {
				// If the lookup fails, the exception below logs it and returns false without
				// consuming the key; the next shortcut tries again.
				if (clipboardService == null)
					clipboardService = (ClipboardService) ServiceManager
							.lookup(StringTable.get(25288));
				if (kind == 1 || kind == 3) {
					// Copy or cut with no selection is not consumed, so the component's own
					// handling still runs.
					if (jtc.getSelectedText() == null)
						return false;
					clipboardService
							.setContents(new StringSelection(jtc.getSelectedText()));
					// Cut deletes the selection only in editable text; otherwise it acts as a
					// copy.
					if (kind == 3 && jtc.isEditable())
						insertText(jtc, "");
					focusWindow(jtc);
					// Returning true consumes the key so the component does not repeat the action.
					return true;
				}
				// Only a paste (kind 2) reaches this point.
				Transferable t = clipboardService.getContents();
				if (jtc.isEditable() && t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					insertText(jtc, (String) (t.getTransferData(DataFlavor.stringFlavor)));
					focusWindow(jtc);
					return true;
				}
				return false;
			}
			catch (BadLocationException e) {
				if (logger != null)
					logger.reportError(StringTable.get(25316), e, "");
				return false;
			}
			catch (UnavailableServiceException uex) {
				if (logger != null)
					logger.reportError(StringTable.get(25361), uex, "");
				return false;
			}
			catch (UnsupportedFlavorException ex) {
				if (logger != null)
					logger.reportError(StringTable.get(25387), ex, "");
				return false;
			}
			catch (IOException ex) {
				if (logger != null)
					logger.reportError(StringTable.get(25409), ex, "");
				return false;
			}
		}

		/**
		 * Returns 1 for a copy shortcut, 2 for paste, 3 for cut, or 0 if the
		 * event is not one of the handled shortcuts.
		 */
		private final int getShortcutKind(KeyEvent ke) {
			// Modifiers must match exactly, so Ctrl+Shift+C returns 0. The menu shortcut mask
			// covers platforms whose shortcut key is not Ctrl.
			if (ke.getID() == KeyEvent.KEY_PRESSED) {
				if (ke.getModifiers() == InputEvent.CTRL_MASK
						|| ke.getModifiers() == Toolkit.getDefaultToolkit()
								.getMenuShortcutKeyMask()) {
					if (ke.getKeyCode() == KeyEvent.VK_C
							|| ke.getKeyCode() == KeyEvent.VK_INSERT)
						return 1;
					else if (ke.getKeyCode() == KeyEvent.VK_V)
						return 2;
					else if (ke.getKeyCode() == KeyEvent.VK_X)
						return 3;
				}
				else if (ke.getModifiers() == InputEvent.SHIFT_MASK) {
					if (ke.getKeyCode() == KeyEvent.VK_INSERT)
						return 2;
					if (ke.getKeyCode() == KeyEvent.VK_DELETE)
						return 3;
				}
			}
			return 0;
		}

		private final void insertText(JTextComponent jtc, String text) throws BadLocationException {
			StringBuilder sb = new StringBuilder();
			// Replaces the selection by rewriting the whole text. For "hello" with selection 1..3
			// and text "XY": "h" + "XY" + "lo" gives "hXYlo", with the caret at 3.
			int start = jtc.getSelectionStart(), end = jtc.getSelectionEnd();
			sb.append(jtc.getText(0, start));
			sb.append(text);
			sb.append(jtc.getText(end, jtc.getText().length() - end));
			jtc.setText(sb.toString());
			jtc.setSelectionStart(start + text.length());
			jtc.setSelectionEnd(start + text.length());
		}
	};

	/**
	 * Registers the shortcut dispatcher and remembers the applet used for
	 * error reports. Does nothing if called multiple times.
	 */
	public static synchronized void install(ClientApplet client) {
		// Later calls are ignored, even with a different client. The logger is set before
		// registering, so a failed registration is not retried.
		if (logger == null) {
			try {
				logger = client;
				KeyboardFocusManager.getCurrentKeyboardFocusManager()
						.addKeyEventDispatcher(shortcutDispatcher);
			}
			catch (Throwable offline) {
				System.out.println(StringTable.get(25260));
				ClientApplet.appendLog(StringTable.get(25260));
			}
		}
	}

	private static void focusWindow(JTextComponent jtc) {
		Component c = SwingUtilities.getRoot(jtc);
		if (c instanceof Frame) {
			Frame f = (Frame) c;
			if (!f.isFocusOwner()) {
				f.setVisible(true);
				f.requestFocus();
				jtc.requestFocusInWindow();
			}
		}
	}

	/**
	 * Checks whether the save service is available on the platform.
	 */
	public static boolean isSaveAvailable() {
		// While the service is unavailable, every call retries the lookup and prints the exception
		// again.
		if (fileSaveService == null) {
			try {
				fileSaveService = (FileSaveService) ServiceManager.lookup(StringTable.get(25233));
			}
			catch (UnavailableServiceException ex) {
				ex.printStackTrace();
			}
		}
		return fileSaveService != null;
	}

	/**
	 * Checks whether the open service is available on the platform.
	 */
	public static boolean isOpenAvailable() {
		if (fileOpenService == null) {
			try {
				fileOpenService = (FileOpenService) ServiceManager.lookup(StringTable.get(25206));
			}
			catch (UnavailableServiceException ex) {
				ex.printStackTrace();
			}
		}
		return fileOpenService != null;
	}

	/**
	 * Displays a save dialog to the user with the given stream and suggested
	 * default filename.
	 */
	public static boolean saveFile(String name, String[] filters, java.io.InputStream is) {
		if (!isSaveAvailable())
			return false;
		try {
			// True only when the dialog returns contents, meaning a file was saved.
			return fileSaveService.saveFileDialog(name, filters, is, "") != null;
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Displays an open dialog to the user having file types as specified by the
	 * extensions, and returns the chosen file's stream, or null if none is chosen.
	 */
	public static java.io.InputStream openFile(String name, String[] extensions) {
		if (!isOpenAvailable())
			return null;
		try {
			FileContents contents = fileOpenService.openFileDialog(name, extensions);
			return contents == null ? null : contents.getInputStream();
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
