package unnamed;

public interface Notifier {
   Object SENTINEL_A = new Object();
   Object SENTINEL_B = new Object();

   void fire(String name, Object value, Object extra);

   void fireSimple(String name, Object value);
}
