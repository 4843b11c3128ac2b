package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Utility methods for text
 */
public class TextUtils
{
	
	/**
	 * escape any reserved characters by prefixing them with a backslash.
	 * @param string the unescaped string
	 * @return the escaped string (value may be the same instance)
	 */
	public static String escape(String string)
	{
		if (string == null)
		{
			return null;
		}
		int length = string.length();
		char currentChar;
		StringBuffer out = null;

		// The quick scan avoids allocation. Strings with none of the six reserved characters come
		// back as the same instance.
		if (string.indexOf('\"') >= 0 || string.indexOf('<') >= 0 ||
				string.indexOf('>') >= 0 || string.indexOf('\\') >= 0 ||
				string.indexOf('_') >= 0 || string.indexOf('|') >= 0)
		{
			// The +3 is only an initial capacity; the buffer grows as needed.
			out = new StringBuffer(length + 3);
		}
		else
		{
			return string;
		}

		for (int index = 0; index < length; index++)
		{
			currentChar = string.charAt(index);
			switch (currentChar)
			{
				case '\"':
				case '<':
				case '>':
				case '\\':
				case '_':
				case '|':
				{
					// Prefix the backslash; the character itself is appended after the switch.
					out.append('\\');
				}
			}
			out.append(currentChar);
		}
		return out.toString();
	}

	/**
	 * unescape any escaped characters by dropping the backslash before them.
	 * @param input the escaped string
	 * @return the unescaped string (value may be the same instance)
	 */
	public static String unescape(String input)
	{
		// Input must not be null, because it is dereferenced at once.
		if (input.indexOf('\\') >= 0)
		{
			int length = input.length();

			StringBuffer out = new StringBuffer(length);

			char currentChar;

			for (int index = 0; index < length; index++)
			{
				currentChar = input.charAt(index);

				if (currentChar == '\\')
				{
					// A backslash keeps whatever follows it, so "a\_b" becomes "a_b" and "\\"
					// becomes "\". A trailing lone backslash is dropped.
					if (++index < length)
					{
						out.append(input.charAt(index));
					}
				}
				else
				{
					out.append(currentChar);
				}
			}
			return out.toString();
		}
		return input;
	}

	/**
	 * Return the stack trace split at line breaks, with the first two
	 * elements trimmed.
	 * 
	 * @param throwable the trace exception
	 * @return the split trace
	 */
	public static String[] splitStackTrace(Throwable throwable)
	{
		String[] result = ClientApplet.splitString(stackTraceToString(throwable), '\n');
		// The trace must split into at least two entries, or this indexing throws.
		result[0] = result[0].trim();
		result[1] = result[1].trim();
		return result;
	}

	/**
	 * Return a String equivalent stack trace or null if the trace is null.
	 * 
	 * @param throwable
	 * @return string representation or null
	 */
	public static String stackTraceToString(Throwable throwable)
	{
		if (throwable == null)
		{
			return null;
		}
		StringWriter swriter = new StringWriter();
		PrintWriter pwriter = new PrintWriter(swriter);
		throwable.printStackTrace(pwriter);
		return swriter.getBuffer().toString();
	}
	
	/**
	 * Return a byte array containing the remaining bytes of the given stream.
	 * 
	 * @param source
	 * @return the byte array or null if an error is encountered reading the stream
	 */
	public static byte[] readAllBytes(InputStream source)
	{
		try
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream(128); // initial size kind of small
			byte[] buffer = new byte[256];
			int index = 0;
			// read returns -1 at end of stream, which ends the loop.
			while((index = source.read(buffer)) >= 0)
			{
				output.write(buffer,0,index);
			}
			// The stream is closed on both the success and error paths.
			source.close();
			return output.toByteArray();
		}
		catch (IOException e)
		{
			ClientApplet.debugException(e);
			try { source.close(); } catch (IOException closing) {}
		}
		return null;
	}
}
