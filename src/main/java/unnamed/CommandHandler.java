/*
 * Maps command ids, taken from StringTable, to handler prototypes held in CommandRegistry. lookup
 * copies a prototype by reflection, so registerAll must run before any lookup can return a
 * handler.
 */
package unnamed;

public interface CommandHandler {
    void handle(FormWindow window, String arg);

    CommandHandlerRegistry registry = new CommandHandlerRegistry();

    class CommandHandlerRegistry {
        /** @return a handler of its own for each form (the handlers keep the form's state) */
        public static CommandHandler lookup(String id) {
            Object handler = CommandRegistry.get(id);
            try {
                // newInstance needs an accessible no-argument constructor; an id with nothing
                // registered yields null.
                return handler == null ? null : (CommandHandler)handler.getClass().newInstance();
            } catch (ReflectiveOperationException e) {
                // If copying fails, the shared registered prototype is returned, so its state is
                // then shared across forms.
                return (CommandHandler)handler;
            }
        }

        public static void registerAll() {
            CommandRegistry.register(StringTable.get(18042), new ConfigSelector());
            CommandRegistry.register(StringTable.get(18052), new PageSelector());
            CommandRegistry.register(StringTable.get(18060), new WindowHandler());
            CommandRegistry.register(StringTable.get(18071), new ButtonEnabler());
        }
    }
}
