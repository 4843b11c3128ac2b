/*
 * Sink for named events; the two shared objects serve as kind arguments.
 */
package unnamed;

public interface Notifier {
   Object ACTIVE_ROW = new Object();
   Object ROW_COLOR = new Object();

   void fire(String name, Object kind, Object value);

   void fireSimple(String name, Object kind);
}
