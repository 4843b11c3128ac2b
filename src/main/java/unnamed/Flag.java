package unnamed;

public class Flag implements ValueSource {
	public static final Flag ON = new Flag();
	public static final Flag OFF = new Flag();
	
   private Flag() {
   }

   public Object getEventKey() {
      return this;
   }
}
