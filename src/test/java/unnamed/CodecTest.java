package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CodecTest {
	/** One entry: the char (chunk length - 1) * 21 + code length, then the chunk. */
	static String entry(String chunk, int codeLength) {
		return (char) ((chunk.length() - 1) * 21 + codeLength) + chunk;
	}

	@Test
	public void encodedTextDecodesWhole() {
		StringBuilder table = new StringBuilder();
		table.append(entry(" ", 2)).append(entry("e", 2)).append(entry("t", 3)).append(entry("h", 3))
				.append(entry("the ", 4)).append(entry("a", 5)).append(entry(StringTable.get(23761), 5));
		for (int i = 0; i < 64; i++) {
			table.append(entry(String.valueOf((char) (0x400 + i)), 9));
		}
		DictionaryEncoder encoder = new DictionaryEncoder(table.toString());
		HuffmanDecoder decoder = new HuffmanDecoder(table.toString());
		for (String text : new String[] { "the the heat", "eat 42 \u00e9t\u00e9!", "the " }) {
			byte[] packed = encoder.compress(text, 0);
			assertEquals(text, decoder.decompress(packed));
		}
		assertTrue(encoder.compress("the the the the ", 0).length <= 2);
	}
}
