package unnamed;

/**
 * A helper class to decode encoded strings into bytes.
 */
public class StringCodec {
	
	////////// CHAR TABLE //////////
	
	/**
	 * All characters from 1 to 255.
	 */
	public static final String charset;
	
	static {
		final StringBuilder sb = new StringBuilder(256);
		for (int i = 1; i < 256; i++) sb.append((char)i);
		charset = sb.toString();
	}
	
	////////// DECODE //////////
	
	public static byte[] decode(final String in) {
		final byte[] result = new byte[in.length()];
		
		// Loop through the input...
		int j = 0;
		for (int i = 0; i < in.length(); i++) {
			final char chr = in.charAt(i);
			
			if (chr == '=') {
				result[j] = (byte)((in.charAt(i + 1) - '>') % 0xFF);
				i++;
			}
			else result[j] = (byte)((chr - '!') % 0xFF);
			
			j++;
		}
		
		if (j < in.length()) {
			final byte[] actualResult = new byte[j];
			System.arraycopy(result, 0, actualResult, 0, j);
			
			return actualResult;
		}
		
		return result;
	}
}
