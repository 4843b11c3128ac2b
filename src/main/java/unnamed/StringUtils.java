/*
 * Static string helpers that return null for null input and never throw on it. leftPad(char) hands
 * large paddings to leftPad(String), which in turn reuses leftPad(char) and repeatChar for short
 * single-character padding.
 */
package unnamed;

public class StringUtils {
   public static boolean isEmpty(CharSequence cs) {
      return cs == null || cs.length() == 0;
   }

   public static String repeat(String str, int repeat) {
      if(str == null) {
         return null;
      } else if(repeat <= 0) {
         return "";
      } else {
         int inputLength = str.length();
         // A repeat of 1 or an empty input returns the same str instance without copying.
         if(repeat != 1 && inputLength != 0) {
            if(inputLength == 1 && repeat <= 8192) {
               return repeatChar(str.charAt(0), repeat);
            } else {
               int outputLength = inputLength * repeat;
               switch(inputLength) {
               case 1:
                  return repeatChar(str.charAt(0), repeat);
               case 2:
                  char ch0 = str.charAt(0);
                  char ch1 = str.charAt(1);
                  char[] output = new char[outputLength];

                  // Fills pairs from the end. For repeat 3, i runs 4, 2, 0, filling indices 4-5,
                  // 2-3 and 0-1.
                  for(int i = (repeat << 1) - 2; i >= 0; i--, i--) {
                     output[i] = ch0;
                     output[i + 1] = ch1;
                  }

                  return new String(output);
               default:
                  StringBuilder buf = new StringBuilder(outputLength);

                  for (int i = 0; i < repeat; i++) {
                     buf.append(str);
                  }

                  return buf.toString();
               }
            }
         } else {
            return str;
         }
      }
   }

   public static String repeatChar(char ch, int repeat) {
      char[] buf = new char[repeat];

      for(int i = repeat - 1; i >= 0; --i) {
         buf[i] = ch;
      }

      return new String(buf);
   }

   public static String leftPad(String str, int size, char padChar) {
      if(str == null) {
         return null;
      } else {
         int pads = size - str.length();
         if(pads <= 0) {
            return str;
         } else {
            // Beyond 8192 pads the String overload is used. With a one-character padStr it skips
            // the char path and takes the array loop, so the recursion ends.
            return pads > 8192?leftPad(str, size, String.valueOf(padChar)):repeatChar(padChar, pads).concat(str);
         }
      }
   }

   public static String leftPad(String str, int size, String padStr) {
      if(str == null) {
         return null;
      } else {
         if(isEmpty(padStr)) {
            // A null or empty padStr is replaced by a string from StringTable entry 5313.
            padStr = StringTable.getString(5313);
         }

         int padLen = padStr.length();
         int strLen = str.length();
         int pads = size - strLen;
         if(pads <= 0) {
            return str;
         } else if(padLen == 1 && pads <= 8192) {
            return leftPad(str, size, padStr.charAt(0));
         } else if(pads == padLen) {
            return padStr.concat(str);
         } else if(pads < padLen) {
            // A partial pattern is kept from the front. For str "x", size 3 and padStr "abc", pads
            // is 2, giving "abx".
            return padStr.substring(0, pads).concat(str);
         } else {
            char[] padding = new char[pads];
            char[] padChars = padStr.toCharArray();

            // Cycles through the pattern. For padStr "ab" and pads 5, the padding is "ababa".
            for(int i = 0; i < pads; ++i) {
               padding[i] = padChars[i % padLen];
            }

            return (new String(padding)).concat(str);
         }
      }
   }
}
