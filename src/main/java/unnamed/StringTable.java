package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The program's one string table: each id that the code reads, with its
 * value, kept in the data file <code>strings.properties</code> beside
 * this class.
 */
public class StringTable
{
	private static final Properties TABLE = new Properties();

	static
	{
		try (Reader in = new InputStreamReader(
				StringTable.class.getResourceAsStream("strings.properties"), StandardCharsets.UTF_8))
		{
			TABLE.load(in);
		}
		catch (IOException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * @param id of the string
	 * @return the string, the same instance on each call, or null if the table has no such id
	 */
	public static String get(int id)
	{
		return TABLE.getProperty(Integer.toString(id));
	}

	/**
	 * @return the prefix followed by the string of that id
	 */
	public static String concat(String prefix, int id)
	{
		return prefix + get(id);
	}

	public static String getString(int id)
	{
		return get(id);
	}

	public static String getStringById(int id)
	{
		return get(id);
	}
}
