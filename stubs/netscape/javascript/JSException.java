// Stand-in for netscape.javascript.JSException, the error LiveConnect throws when the browser page's
// JavaScript fails or is not there (the Java Plug-in's plugin.jar); here it only reports "no page".
package netscape.javascript;

public class JSException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JSException(String message) {
		super(message);
	}
}
