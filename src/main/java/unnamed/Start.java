/*
 * Applet entry point: each browser lifecycle method and login method hands its work to
 * ClientApplet and catches any Throwable, passing it to reportError with its own message so
 * failures do not escape into the applet container.
 */
package unnamed;

public class Start extends ClientApplet{
	public boolean hasActiveGroups() {
		return super.isInRoom();
	}
	public void resourceLoaded(String group, Object status) {
		super.resourceLoaded(group, status);
	}
	public Start() {
		// Passes null and 0 to the ClientApplet constructor.
		super(null, 0);
	}
	public void tryAutoLogin(String dataFile, String pass) {
		try {
			super.loginAndJoin(dataFile, pass);
		} catch (Throwable t) {
			reportError(
			StringTable.getStringById(70985), t, null
			);
		}
	}
	public void tryAutoLoginWithoutJoin(String dataFile, String pass) {
		try {
		super.loginWithoutJoin(dataFile, pass);
		} catch (Throwable t) {
			reportError(
			StringTable.getStringById(70964), t, null
			);
		}
	}
	public void init() {
		try {
			loadParameters();
		} catch (Throwable t) {
			reportError(
			StringTable.getStringById(-16265), t, null
			);
		}
	}
	public void start() {
		try {
			connect();
		} catch (Throwable t) {
			reportError(StringTable.getStringById(-16057), t, null);
		}
	}
	public void stop() {
		try {
			disconnect();
		} catch (Throwable t) {
			reportError(StringTable.getStringById(70959), t, null
			);
		}
	}
	public void destroy() {
		// Frames are closed before the change listener is removed. If closing throws, removal is
		// skipped and only reportError runs.
		try {
			closeAllFrames();
			removeChangeListener();
		} catch (Throwable t) {
			reportError(StringTable.getStringById(70951), t, null);
		}
	}
	public void receiveAdvertAsync(String advert, String time) {
		showAdvert(advert, time);
	}
	public boolean setSuggestedChannel(String chan) {
		return setRoomToJoin(chan);
	}
}
