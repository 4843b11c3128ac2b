/*
 * Keeps a browser-side image store behind an applet, talking to the page through a JSObject
 * window. The constructor runs a blocking start-up handshake: it waits for page scripts, injects
 * loader scripts when they are slow, and polls a load state until it reads 1 or fails. After that,
 * loadImage and getCachedImage send URL strings to the page and hand back Images built from
 * ImageStream objects. The page later answers through onUpdate with either encoded image data or a
 * numeric error code, which fills or fails the matching stream. The images and lastAccess maps
 * share the URL string as key, and both are written from caller threads and callback threads.
 */
package unnamed;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class AppletImageCache {
	/**
	 * Thrown when the page reports a load state other than success, or never reports a numeric
	 * state.
	 */
	public static class LoadFailedException
	extends IllegalArgumentException {
		private static final long serialVersionUID = -3873370316093590217L;
		public LoadFailedException(String message) {
			super(message);
		}
	}
	/**
	 * Thrown when a page-side wait loop in the constructor runs out its time without the expected
	 * false result.
	 */
	public static class ScriptTimeoutException
	extends IllegalArgumentException {
		private static final long serialVersionUID = -3873370316093590217L;
		public ScriptTimeoutException(String message) {
			super(message);
		}
	}
	/**
	 * Thrown when the applet passed to the constructor does not implement JsApplet.
	 */
	public static class NotAppletException
	extends IllegalArgumentException {
		private static final long serialVersionUID = -3873370316093590217L;
		public NotAppletException(String message) {
			super(message);
		}
	}
	/**
	 * Marker interface; the constructor requires the applet to implement it before it touches the
	 * page window.
	 */
	public interface JsApplet {
		
	}
	/**
	 * Stays null until the constructor finishes every handshake step; getImage passes it to
	 * loadImage as the placeholder.
	 */
	private Image defaultImage = null;
	private final JSObject window;
	/**
	 * Upper bound for each constructor polling loop: 15000 ms.
	 */
	private static final long loadTimeout = TimeUnit.SECONDS.toMillis(15);
	/**
	 * After 2000 ms of waiting, each of the first two loops fires its fallback script once.
	 */
	private static final long warnDelay = TimeUnit.SECONDS.toMillis(2);
	private static final Boolean trueValue = Boolean.TRUE;
	/**
	 * URL string to ImageStream; entries are added only by loadImage and are never removed here.
	 */
	private final Map images = Collections.synchronizedMap(new HashMap());
	private final Lock lock = new ReentrantLock();
	/**
	 * Set to construction time, so the first real readiness probe happens no earlier than 3 s
	 * later.
	 */
	private long lastCheck = System.currentTimeMillis();
	/**
	 * Makes sure only the first reported outcome, error or success, is sent to UsageReporter.
	 */
	private boolean notified = false;
	/**
	 * URL string to request time in ms; onUpdate removes the entry to work out how long the page
	 * took to answer.
	 */
	private final Map lastAccess = Collections.synchronizedMap(new HashMap());
	private final void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			
		}
	}
	public AppletImageCache(
	AppletContext applets, Applet applet, URL root, Image def)
	throws NotAppletException, IllegalArgumentException,
	ScriptTimeoutException, JSException {
		if (null == applets || null == root || null == applet)
			throw new IllegalArgumentException(
			StringTable.getStringById(32648)
			);
		if (!(applet instanceof JsApplet))
			throw new NotAppletException(
			StringTable.getStringById(32682)
			);
		// Polls every 100 ms. The loop exits only when the expression evaluates to Boolean false
		// or 15 s have passed; any other value, including true or a non-Boolean, keeps it waiting.
		window = JSObject.getWindow(applet);
		Object result;
		long start = System.currentTimeMillis();
		boolean scriptAdded = false;
	    do {
	    	sleep(100);
	    	result = window.eval(
	    		StringTable.getStringById(32726)
	    		);
	    	// Injects a script built from root, once, if the page has not signalled within 2 s.
	    	// The loop keeps polling afterwards.
	    	if (scriptAdded == false && System.currentTimeMillis() > start + warnDelay) {
	    		String url = root.toString() + StringTable.getStringById(32756);
	    		window.eval(
	    		StringTable.getStringById(-32767) + url + 
	    		StringTable.getStringById(-32710) +
	    		StringTable.getStringById(28335)
	    		);
	    		scriptAdded = true;
	    	}
	    } while(
	    (!(result instanceof Boolean) ||
	    ((Boolean) result).equals(Boolean.TRUE)) &&
	    System.currentTimeMillis() < start + loadTimeout);
	    // If the first wait did not end with false, the else branch at the end of the constructor
	    // throws ScriptTimeoutException.
	    if (result instanceof Boolean &&
	    !((Boolean) result).equals(Boolean.TRUE)) {
	    	System.out.println(
	    	StringTable.getStringById(-32679) +
	    	(System.currentTimeMillis() - start)
	    	);
	    	ClientApplet.appendLog(
	    	StringTable.getStringById(-32679) +
	    	(System.currentTimeMillis() - start)
	    	);
	    	
			long loaderWaitStart = System.currentTimeMillis();
			boolean statusShown = false;
		    // Second wait, with the same rules and the same false-to-exit condition, but a
		    // different expression; its one-off script after 2 s takes no URL.
		    do {
		    	sleep(100);
		    	result = window.eval(
		    		StringTable.getStringById(-32645)
		    		);
		    	if (statusShown == false && System.currentTimeMillis() > loaderWaitStart + warnDelay) {
					window.eval(
		    			StringTable.getStringById(-32597)
			    		);
		    		statusShown = true;
		    	}
		    } while(
		    (!(result instanceof Boolean) ||
		    ((Boolean) result).equals(Boolean.TRUE)) &&
		    System.currentTimeMillis() < loaderWaitStart + loadTimeout);
		    if (result instanceof Boolean &&
		    !((Boolean) result).equals(Boolean.TRUE)) {
		    	System.out.println(
			    	StringTable.getStringById(-32472) +
			    	(System.currentTimeMillis() - loaderWaitStart)
			    	);
		    	ClientApplet.appendLog(
			    	StringTable.getStringById(-32472) +
			    	(System.currentTimeMillis() - loaderWaitStart)
			    	);
		    } else
		    	throw new ScriptTimeoutException(
					StringTable.getStringById(-32498)
					);
			
			// Fills two script templates from StringTable by token replacement, pointing them at
			// root, and evaluates them in order.
			String url = root.toString() + StringTable.getStringById(-32436);
			window.eval(
				StringTable
				.concat("", 75)
				.replace(
					StringTable.getStringById(-32417),
					StringTable.getStringById(-32408)
					)
				.replace(
					StringTable.getStringById(-32390),
					url
					)
				);
	    	window.eval(
	    		StringTable
	    		.concat("", 119)
	    		.replace(
	    			StringTable.getStringById(-32417),
	    			StringTable.getStringById(-32408)
	    			)
	    		.replace(
	    			StringTable.getStringById(-32382),
	    			""
	    			)
	    		.replace(
	    			StringTable.getStringById(-32390),
	    			url
	    			)
	    		.replace(
	    			StringTable.getStringById(31618),
	    			""
	    			)
	    		);
	    	
	    	long loadStateWaitStart = System.currentTimeMillis();
	    	int appLoadState = -1;
	    	// Polls the page for a load state. Either an Integer or a Double (JavaScript numbers
	    	// may arrive as Double) is truncated to int. A JSException keeps the previous value
	    	// and only logs. The loop stops on 1 or after 15 s.
	    	do {
		    	sleep(100);
		    	try {
			    	result = window.call(
			    		StringTable.getStringById(-32370),
			    		trueValue
			    		);
			    	if (result instanceof Integer)
			    		appLoadState = ((Integer) result).intValue();
			    		else if (result instanceof Double)
			    			appLoadState = ((Double) result).intValue();
		    	} catch (JSException e) {
			    	System.out.println(
			    	StringTable.getStringById(-32358) +
			    	(System.currentTimeMillis() - loadStateWaitStart) +
			    	StringTable.getStringById(2119) + appLoadState +
			    	StringTable.getStringById(2121)
			    	);
		    		ClientApplet.appendLog(
		    		StringTable.getStringById(-32358) +
		    		(System.currentTimeMillis() - loadStateWaitStart) +
		    		StringTable.getStringById(2119) + appLoadState +
			    	StringTable.getStringById(2121)
		    		);
		    	}
		    	System.out.println(
		    	StringTable.getStringById(-32304) +
		    	(System.currentTimeMillis() - loadStateWaitStart) +
		    	StringTable.getStringById(2119) + appLoadState +
		    	StringTable.getStringById(2121)
		    	);
	    		ClientApplet.appendLog(
	    		StringTable.getStringById(-32304) +
	    		(System.currentTimeMillis() - loadStateWaitStart) +
	    		StringTable.getStringById(2119) + appLoadState +
		    	StringTable.getStringById(2121)
	    		);
		    } while(
		    1 != appLoadState &&
		    System.currentTimeMillis() < loadStateWaitStart + loadTimeout
		    );
	    	
	    	// Still -1 means no numeric answer ever arrived within the timeout.
	    	if (-1 == appLoadState)
	    		throw new LoadFailedException(
	    			StringTable.getStringById(-32263)
	    			);
	    	
	    	// 1 is success and records the elapsed ms. 401 has its own failure message. 402 and
	    	// every other value share the other message.
	    	switch (appLoadState) {
		    	case 1:
			    	System.out.println(
				    	StringTable.getStringById(-32122) +
				    	(System.currentTimeMillis() - loadStateWaitStart)
				    	);
		    		ClientApplet.appendLog(
			    		StringTable.getStringById(-32122) +
			    		(System.currentTimeMillis() - loadStateWaitStart)
			    		);
			    	UsageReporter.record(
				    	StringTable.getStringById(-32085),
				    	String.valueOf(System.currentTimeMillis() - loadStateWaitStart)
				    	);
			    	break;
		    	case 401:
		    		throw new LoadFailedException(
		    			StringTable.getStringById(-32223)
		    			);
		    	case 402:
		    	default:
		    		throw new LoadFailedException(
		    			StringTable.getStringById(-32174)
		    			);
	    	}
	    	
	    	defaultImage = def;} else throw new ScriptTimeoutException(
				StringTable.getStringById(-32707)
				);
	}
	/**
	 * Uses the constructor's default image as the placeholder; see loadImage.
	 */
	public Image getImage(URL url, ImageObserver o) {
		return loadImage(url, defaultImage, o);
	}
	/**
	 * Sends the page a request only the first time a URL is seen; later calls reuse the stored
	 * stream. Every call still creates a new Image from that stream and records it as the stream's
	 * preview, so getCachedImage returns the most recent one.
	 */
	public Image loadImage(URL url, Image def, ImageObserver o) {
		checkReady();
		String id = url.toString();
		ImageStream s = (ImageStream) images.get(id);
		if (null == s) {
			s = new ImageStream(def, o);
			images.put(id, s);
			ClientApplet.appendLog(
				StringTable.getStringById(32627) + url
				);
			lastAccess.put(id, System.currentTimeMillis());
			window.call(
				StringTable.getStringById(32614),
				id,
				trueValue
				);
		}
		Image i = Toolkit.getDefaultToolkit().createImage(s);
		s.setPreviewImage(i);
		return i;
	}
	/**
	 * Sends the reserved name that onUpdate routes to handleEvent instead of treating it as an
	 * image URL.
	 */
	public void clear() {
		window.call(
			StringTable.getStringById(32614),
			StringTable.getStringById(32391),
			trueValue
			);
	}
	/**
	 * Returns null for a URL never passed to loadImage. Otherwise it refreshes the request time,
	 * asks the page again for that URL, and returns the last preview Image.
	 */
	public Image getCachedImage(URL url) {
		checkReady();
		String id = url.toString();
		ImageStream s = (ImageStream) images.get(id);
		if (s != null) {
			ClientApplet.appendLog(
				StringTable.getStringById(32594) + url
				);
			lastAccess.put(id, System.currentTimeMillis());
			window.call(
				StringTable.getStringById(32614),
				id,
				trueValue
				);
			return s.getPreviewImage();
		}
		return null;
	}
	/**
	 * Callback for page answers. name is either the reserved event name or a URL string that
	 * loadImage used as a key.
	 */
	public void onUpdate(String name, Object status) {
		ClientApplet.appendLog(
			StringTable.getStringById(32369) + name
			);
		if (StringTable.getStringById(32391).equalsIgnoreCase(name))
			handleEvent(status);
		else {
			long time = -1;
			final long ts = System.currentTimeMillis();
			// time stays -1 if no request time is recorded. Example: request at 1000 ms, answer at
			// 1350 ms, time = 350.
			final Long l = (Long) lastAccess.remove(name);
			if (null != l)
				time = ts - l;
			if (ImageHolder.debug)
				synchronized (lastAccess) {
					for (Iterator i = lastAccess.entrySet().iterator();
					i.hasNext(); ) {
						final Map.Entry e = (Map.Entry) i.next();
						long diff = ts - (Long) e.getValue();
						if (diff > 5000L)
							System.out.println(
							StringTable.getStringById(32399) + diff +
							StringTable.getStringById(32438) +
							e.getKey()
							);
					}
				}
			ImageStream s = (ImageStream) images.get(name);
			if (s != null) {
				// A numeric status is an error code; anything else is handled as encoded image
				// data.
				int err = -1;
				if (status instanceof Integer)
					err = ((Integer) status).intValue();
				else if (status instanceof Double)
					err = ((Double) status).intValue();
				if (err != -1) {
					String log;
					// Codes above 128 tell the stream's observer that the image aborted with an
					// error, so a waiting component stops waiting. Lower codes are only logged.
					if (s.getObserver() != null && err > 128) {
						s.getObserver()
						.imageUpdate(s.getPreviewImage(), ImageObserver.ERROR | ImageObserver.ABORT, 0, 0, 0, 0);
					}
					log =
					StringTable.getStringById(32443) +
					status +
					StringTable.getStringById(32450) +
					name +
					StringTable.getStringById(2119) + time +
					StringTable.getStringById(32475);
					System.out.println(log);
					ClientApplet.appendLog(log);
					if (!notified) {
						notified = true;
						UsageReporter.record(
							StringTable.getStringById(32479),
							String.valueOf(err)
							);
					}
				} else {
					// A decode failure or a non-String status throws here. It is printed and left
					// unhandled, and the stream keeps no data.
					try {
						s.setImageData(
							StringCodec.decode(
								(String) status
							)
							);
						String log =
						StringTable.getStringById(32498) +
						name +
						StringTable.getStringById(2119) +
						((String) status).length() +
						StringTable.getStringById(32526) +
						time +
						StringTable.getStringById(32475);
						System.out.println(log);
						ClientApplet.appendLog(log);
						if (!notified) {
							notified = true;
							UsageReporter.record(StringTable.getStringById(32530), StringTable.getStringById(11253));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				System.out.println(
				StringTable.getStringById(32554) + name +
				StringTable.getStringById(2119) + time + 
				StringTable.getStringById(32475)
				);
			}
		}
	}
	/**
	 * Expects a string with exactly two parts around the separator. The first part becomes part of
	 * the usage key and the second its value; other shapes are ignored.
	 */
	private final void handleEvent(Object status) {
		if (status instanceof String) {
			String[] sec = ((String) status).split(StringTable.getStringById(17342));
			if (sec.length == 2) {
				UsageReporter.record(
					StringTable.getStringById(32306) + sec[0],
					sec[1]
					);
				if (sec[0].startsWith(StringTable.getStringById(32315)) ||
				sec[0].startsWith(StringTable.getStringById(32323)) ||
				sec[0].startsWith(StringTable.getStringById(32336))) {
					String log =
					StringTable.getStringById(32339) +
					sec[0] + StringTable.getStringById(5313) + sec[1];
					System.out.println(log);
					ClientApplet.appendLog(log);
				}
			}
		}
	}
	/**
	 * Probes the page at most once every 3 s. Because of short-circuiting, tryLock is tried only
	 * after that interval. A busy lock makes other callers skip the probe instead of blocking, and
	 * unlock runs only on the path that acquired it.
	 */
	public void checkReady() {
		if (lastCheck + TimeUnit.SECONDS.toMillis(3) <
		System.currentTimeMillis() && lock.tryLock()) {
		try {
			Object ready = window.call(
				StringTable.getStringById(32199),
				trueValue
				);
			if (ready instanceof Boolean) {
				if (Boolean.TRUE.equals(ready)) {
					System.out.println(
					StringTable.getStringById(32212)
					);
					ClientApplet.appendLog(
						StringTable.getStringById(32212)
						);
				}
			} else {
				System.out.println(
				StringTable.getStringById(32251) + ready +
				StringTable.getStringById(2121)
				);
				ClientApplet.appendLog(
				StringTable.getStringById(32251) + ready +
				StringTable.getStringById(2121)
				);
			}
		} catch (JSException e) {
			System.out.println(
			StringTable.getStringById(32284)
			);
			ClientApplet.appendLog(
			StringTable.getStringById(32284)
			);
			e.printStackTrace();
		} finally {
			// Updated even after a JSException, so a failing page is not probed again for another
			// 3 s.
			lastCheck = System.currentTimeMillis();
			lock.unlock();
		}
		}
	}
}
