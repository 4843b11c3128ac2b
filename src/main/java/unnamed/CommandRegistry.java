package unnamed;

import java.util.Hashtable;

/**
 * The form handlers by the name a layout spec gives them (window option 'i'),
 * filled by CommandHandler.CommandHandlerRegistry.
 */
public class CommandRegistry {
    private static final Hashtable handlers = new Hashtable();

    public static void register(String name, CommandHandler handler) {
        handlers.put(name, handler);
    }

    public static Object get(String name) {
        return handlers.get(name);
    }
}
