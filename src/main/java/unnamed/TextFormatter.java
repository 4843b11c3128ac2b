package unnamed;

public interface TextFormatter {
   String format(String text, boolean isCommand, boolean addToHistory);
}
