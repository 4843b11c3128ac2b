package unnamed;

public interface ValueSource {

	public Object get2();
	
}
