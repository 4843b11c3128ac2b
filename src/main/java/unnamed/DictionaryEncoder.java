/*
 * Compresses strings into a packed bit stream using a code table read once from a serialized
 * string. The constructor fills small caches of boxed keys, then loadTable rebuilds one bit code
 * per entry and stores it in a trie of nested Hashtables through addEntry. compress walks that
 * trie for the longest match at each position and emits either the match's code or an escape
 * followed by the raw 16-bit char through writeCode; flush then fills out the last partial byte.
 * The output buffer and its bit position are instance state used by every call, so compress is
 * synchronized.
 */
package unnamed;

import java.util.Hashtable;

public class DictionaryEncoder {
  /**
   * Trie root. A Character key maps to the Integer code of the key that ends at that char, and a
   * Short key for the same char maps to the child Hashtable for longer keys.
   */
  private Hashtable dictionary;
  /**
   * Code written before any char that has no table match. loadTable sets it from the entry whose
   * three-char key equals a stored string.
   */
  private int escapeCode;
  /**
   * Eight-bit code that flush uses to fill out the last byte. It is taken from the leading eight
   * bits of the first loaded code longer than eight bits.
   */
  private int padCode;

  /**
   * Default output area, reused across calls. compress swaps in a fresh array when it is given a
   * targetSize above zero.
   */
  private byte[] buffer = new byte[262140];
  /**
   * Number of low bits already filled in buffer[bufferPos], the partial byte. A value of 0 means
   * the next code starts on a fresh byte.
   */
  private int pendingBits = 0;
  private int bufferPos = 0;

  private Character[] charCache;
  private Short[] shortCache;

  private long bytesWritten = 0, charsRead = 0;

  public DictionaryEncoder(String serializedTable) {
    this.dictionary = new Hashtable(1, 1.0F);

    initCaches();
    loadTable(serializedTable);
  }

  /**
   * A targetSize above zero writes into a new array of that size and restores the default buffer
   * afterwards, while zero or less writes into the shared buffer. Empty input yields an empty
   * array.
   */
  public synchronized byte[] compress(String input, int targetSize) {
    byte[] oldBuffer = null;
    if (targetSize > 0) {
      oldBuffer = this.buffer;
      this.buffer = new byte[targetSize];
    }

    // The bit state is reset on each call, so no partial byte carries over from earlier output.
    pendingBits = 0;
    bufferPos = 0;

    int inputLength = input.length();
    charsRead += inputLength;
    int position = 0;

    while (position < inputLength) {
      Integer matchedCode = null;
      // Defaults to one char past position. With no match, the escape branch then emits exactly
      // the char at position and advances by one.
      int candidateOffset = position + 1;
      Hashtable lookupTable = dictionary;

      // Walk the trie to find the longest dictionary match
      for (int i = position; i < inputLength; i++) {
        char currentChar = input.charAt(i);
        // A Character hit means the text from position to i is a whole key, and keeping the last
        // hit gives the longest match. For example, with keys "a" and "ab", the input "abc" ends
        // with candidateOffset at position+2.
        Integer foundCode = (Integer) lookupTable.get(charKey(currentChar));
        if (foundCode != null) {
          candidateOffset = i + 1;
          matchedCode = foundCode;
        }

        // The walk continues only while a child table exists for this char, since otherwise no
        // longer key can match.
        lookupTable = (Hashtable) lookupTable.get(shortKey(currentChar));
        if (lookupTable == null) {
          break;
        }
      }

      position = candidateOffset;
      if (matchedCode == null) {
        // No match: escape code followed by the raw character as a 16-bit code
        writeCode(escapeCode);
        // 1<<28 sets the length byte to 16, so the raw char goes out as 16 bits without being
        // reversed.
        writeCode((1 << 28) + input.charAt(candidateOffset - 1));
      } else {
        writeCode(matchedCode.intValue());
      }
    }

    // flush must run before the copy so that the final partial byte is counted in bufferPos.
    flush();
    byte[] compressed = new byte[bufferPos];
    System.arraycopy(buffer, 0, compressed, 0, bufferPos);
    bytesWritten += bufferPos;

    if (targetSize > 0) {
      buffer = oldBuffer;
    }
    return compressed;
  }

  // The top byte of a code holds its bit length, the rest holds the bits
  private final void writeCode(int code) {
    // The top byte gives the bit count, and subtracting it back out leaves only the code bits,
    // which go out lowest bit first.
    int bitCount = code >> 24;
    code -= bitCount << 24;

    // Example: with pendingBits 5 and a 6-bit code, the code is shifted up by 5 and its low 3 bits
    // fill the top of the partial byte. The remaining 3 bits go to the next byte, leaving
    // pendingBits at 3.
    if (pendingBits != 0 && bitCount > 0) {
      bitCount += pendingBits - 8;
      code <<= pendingBits;
      buffer[bufferPos++] += (byte) code;
      code >>= 8;
      pendingBits = 0;
    }

    while (bitCount > 0) {
      buffer[bufferPos++] = (byte) code;
      code >>= 8;
      bitCount -= 8;
    }

    // A negative count means the last byte is only partly used, so the position steps back onto it
    // and records its used bits. For example, a 5-bit code written from a byte boundary leaves
    // bitCount at -3 and pendingBits at 5.
    if (bitCount < 0) {
      bufferPos--;
      pendingBits = bitCount + 8;
    }
  }

  /**
   * Mirrors the low bitLength bits and ignores any bits above them. For example, 0b011 with
   * bitLength 3 becomes 0b110.
   */
  private final int reverseBits(int value, int bitLength) {
    int reversed = 0;
    int sourceBit = 1;
    int targetBit = 1 << bitLength - 1;

    for (int i = bitLength; i > 0; i--) {
      if ((value & sourceBit) != 0) {
        reversed += targetBit;
      }
      sourceBit <<= 1;
      targetBit >>= 1;
    }
    return reversed;
  }

  /**
   * Each entry is a length char followed by the key chars. A char below 255 packs key length minus
   * one and bit count as c/21 and c%21, so 44 means a 3-char key with a 2-bit code. A char of 255
   * means the next two chars carry those two values directly.
   */
  private final void loadTable(String dataString) {
    int stringLength = dataString.length();
    // These start values make the first code all zeros. The first step shifts the single 1 bit
    // left more than 31 times, which pushes it out of the int.
    int currentCode = 1;
    int currentBitLength = -33;

    for (int i = 0; i < stringLength; i++) {
      char lengthChar = dataString.charAt(i);

      int codeLength;
      int bitLength;
      if (lengthChar == 255) {
        codeLength = dataString.charAt(i + 1) + 1;
        bitLength = dataString.charAt(i + 2);
        i += 2;
      } else {
        codeLength = lengthChar / 21 + 1;
        bitLength = lengthChar % 21;
      }

      // Each step takes the next code in order. An even code is incremented and then widened with
      // zeros to the new length, so 10 followed by a 3-bit entry gives 110.
      if ((currentCode & 1) == 0) {
        currentCode++;
        while (currentBitLength < bitLength) {
          currentBitLength++;
          currentCode <<= 1;
        }
      } else {
        // An odd code carries: its trailing 1 bits are dropped, shortening it, before the
        // increment. For example, 01 followed by a 2-bit entry goes 0, then 1, then 10.
        while ((currentCode & 1) == 1) {
          currentCode >>= 1;
          currentBitLength--;
        }

        currentCode++;
        while (currentBitLength < bitLength) {
          currentBitLength++;
          currentCode <<= 1;
        }
      }

      // The bits are reversed because writeCode emits the lowest bits first, so the code's leading
      // bit is written first. The bit count goes in the top byte.
      Integer codeValue = new Integer(reverseBits(currentCode, bitLength) + (bitLength << 24));
      String key = dataString.substring(i + 1, i + codeLength + 1);

      if (padCode == 0 && bitLength > 8) {
        padCode = reverseBits(currentCode >> bitLength - 8, 8) + (1 << 27);
      }
      // Skips past the key chars, so the loop's own i++ lands on the next length char.
      i += codeLength;

      // This entry defines the escape code and is kept out of the trie.
      if (codeLength == 3 && key.equals(StringTable.get(23761))) {
        escapeCode = codeValue.intValue();
      } else {
        addEntry(key, codeValue);
      }
    }
  }

  private final void initCaches() {
    charCache = new Character[256];
    shortCache = new Short[256];

    for (int i = 0; i < charCache.length; i++) {
      charCache[i] = new Character((char) i);
      shortCache[i] = new Short((short) i);
    }
  }

  private final void addEntry(String key, Object value) {
    insertEntry(dictionary, key, 0, value);
  }

  /**
   * Recurses one char per level, creating child tables as needed, and stores the value at the last
   * char. A key that is already present throws a RuntimeException with the key appended, which
   * aborts loading.
   */
  private final void insertEntry(Hashtable targetTable, String key, int depth, Object value) {
    char currentChar = key.charAt(depth);

    if (depth + 1 >= key.length()) {
      if (targetTable.get(charKey(currentChar)) != null) {
        throw new RuntimeException(StringTable.get(23730) + key);
      }
      targetTable.put(charKey(currentChar), value);
    } else {
      Hashtable nextTable = (Hashtable) targetTable.get(shortKey(currentChar));
      if (nextTable == null) {
        nextTable = new Hashtable(1, 1.0F);
        targetTable.put(shortKey(currentChar), nextTable);
      }
      insertEntry(nextTable, key, depth + 1, value);
    }
  }

  /**
   * Masks to 16 bits. Values below 256 reuse cached boxes and others get new ones, which Hashtable
   * still matches by equals.
   */
  private final Character charKey(int value) {
    if ((value &= 65535) < 256) {
      return charCache[value];
    }
    return new Character((char) value);
  }

  private final Short shortKey(int value) {
    if ((value &= 65535) < 256) {
      return shortCache[value];
    }
    return new Short((short) value);
  }

  /**
   * Makes exactly one pad write when bits are pending. With p bits pending, padCode's 8 bits
   * complete the partial byte and move bufferPos on by one, and the leftover p pad bits sit past
   * bufferPos, so compress does not copy them.
   */
  private final void flush() {
    int written = bufferPos;
    if (pendingBits != 0) {
      while (written == bufferPos) {
        writeCode(padCode);
      }
    }
  }
}
