package unnamed;

public interface CommandHandler {
    void handle(FormWindow window, String arg);

    CommandHandlerRegistry registry = new CommandHandlerRegistry();

    class CommandHandlerRegistry {
        public static CommandHandler lookup(String id) {
            return (CommandHandler)CommandRegistry.get(id);
        }

        public static void registerAll() {
            CommandRegistry.register(StringTable.get(18042), new ConfigSelector());
            CommandRegistry.register(StringTable.get(18052), new PageSelector());
            CommandRegistry.register(StringTable.get(18060), new WindowHandler());
            CommandRegistry.register(StringTable.get(18071), new ButtonEnabler());
        }
    }
}
