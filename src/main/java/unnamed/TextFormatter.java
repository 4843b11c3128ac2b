package unnamed;

public interface TextFormatter {
   String format(String text, boolean firstOption, boolean secondOption);
}
