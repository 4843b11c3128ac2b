package unnamed;

public interface Store {
   void putValue(String key, String value);
   int size();
   boolean contains(String key);
   void appendValue(String key, String value);
   void append(String text);
   String getText();
   int getId();
   String getTitle();
}
