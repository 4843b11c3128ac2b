// Stand-in for netscape.javascript.JSObject, LiveConnect's handle on the browser page's JavaScript
// (the Java Plug-in's plugin.jar). There is no browser page here, so getWindow always throws and
// AppletImageCache's callers fall back to loading images from the codebase.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
	public abstract Object call(String methodName, Object... args) throws JSException;

	public abstract Object eval(String script) throws JSException;

	public static JSObject getWindow(Applet applet) throws JSException {
		throw new JSException("no page");
	}
}
