package unnamed;

import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Menu;
import java.util.Enumeration;

public interface AppContext
{
    void addClass(final Class type);

    ImageHolder getImage(final String name);

    ImageHolder getImageFor(final String name, final Component component);

    void scheduleRepaint(final Component component, final float paintMs);

    String getHost();

    String getUserName();

    AudioClip getAudioClip2(final String name);

    AudioClip getSound(final String name);

    Object getProperty(final String key);

    boolean putValue(final String key, final Object value);

    Object getValue(final String key);

    void reportError(final String message, final Throwable error, final String details);

    void addTask(final DelayedTask task);

    void putComponent(final String name, final Component widget);

    void removeComponent(final String name, final Component widget);

    void dropPanel(final String name);

    Enumeration getNames();

    DataRecord getConfig();

    boolean loadConfig(final DataRecord record);

    EventBus getSession();

    void startTask(final String name);

    void stopTask(final String name);

    ChatWindow getCurrentRoom();

    void setFlags(final String name, final boolean first, final boolean second, final boolean third);

    void addMenu(final Menu menu);

    boolean hasFeature(final String name);

    boolean isOnline();

    boolean isDebug();

    String getStringById(final int id);
}
