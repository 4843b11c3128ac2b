package unnamed;

public interface StatusListener {

   void onStatus(String text);

   void onMessage(String text);
}
