/*
 * Decodes byte arrays into strings using a prefix-code tree built from a packed table string. The
 * constructor turns each table entry into a canonical code and inserts it as a path through nested
 * two-element Object arrays. decompress reads bits low bit first and walks the tree. At each leaf
 * it appends that leaf's string, or, after the escape leaf, one raw 16-bit char. The input and bit
 * cursor are per-instance state, which is why decompress is synchronized.
 */
package unnamed;

public class HuffmanDecoder {
    /**
     * Holds the same String instance that is stored in the escape leaf, so decompress can match it
     * with ==.
     */
    private Object escape;
    private Object[] tree;
    private long compressedBytes;
    private long decodedChars;
    private boolean finished;
    private byte[] input;
    private int bitIndex = 0;
    private int byteIndex = 0;

    public HuffmanDecoder(String chunks) {
        this.compressedBytes = 0L;
        this.decodedChars = 0L;
        this.tree = new Object[2];
        buildTree(this.tree, chunks);
    }

    private final void buildTree(Object[] parentNodes, String symbols) {
        int codeLength = 0;
        int n = 1;
        int chunkLength = 0;
        int currentCodeLength = -33;
        int symbolCount = symbols.length();
        int symbolIndex = 0;
        while (symbolIndex < symbolCount) {
            // A 0xFF marker means the next two chars give the chunk length minus one and the code
            // length. Otherwise one char packs both: for example, 45 gives length 45/21+1 = 3 and
            // code length 45%21 = 3.
            if(symbols.charAt(symbolIndex) == '\u00FF') {
                chunkLength = symbols.charAt(symbolIndex + 1) + 1;
                codeLength = symbols.charAt(symbolIndex + 2);
                symbolIndex += 2;
            } else {
                chunkLength = symbols.charAt(symbolIndex) / 21 + 1;
                codeLength = symbols.charAt(symbolIndex) % 21;
            }
            
            // Each code is the previous code plus one, shifted left to the new length. Odd codes
            // first drop their trailing one bits, shortening the length, before the increment.
            // Entries must come in nondecreasing code length. The starting values make the first
            // code all zeros, so lengths 3,3 give 000 then 001.
            if ((n & 1) == 0) {
                ++n;

                while (currentCodeLength < codeLength) {
                    n <<= 1;
                    ++currentCodeLength;
                }
            } else {
                while ((n & 1) == 1) { 
                    n >>= 1;
                    --currentCodeLength;
                }

                ++n;

                while (currentCodeLength < codeLength) {
                    n <<= 1;
                    ++currentCodeLength;
                }
            }

            // The code is reversed because insert and readBit take the low bit first, so the
            // code's top bit must come first. For example, reverseBits(1, 3) is 4.
            int code = reverseBits(n, codeLength);
            String chunk = symbols.substring(symbolIndex + 1, symbolIndex + 1 + chunkLength);

            if (chunkLength == 3 && chunk.equals(StringTable.getStringById(23761))) {
                this.escape = chunk;
            }


            insert(parentNodes, chunk, code, codeLength);
            symbolIndex += 1 + chunkLength;
        }
    }

    public synchronized String decompress(byte[] compressed) {
        if (compressed == null) return null;
        StringBuffer out = new StringBuffer(compressed.length * 100 / 60);
        this.input = compressed;
        bitIndex = 0;
        byteIndex = 0;
        finished = false;
        Object[] node = this.tree;
        while (!finished) {
            node = (Object[]) node[this.readBit()];
            if (node[0] == null) {
                // The escape leaf is followed by 16 bits forming one char, low bit first.
                if (node[1] == this.escape) {
                    int n = 0;
                    for (int i = 0; i < 16; ++i) {
                        n += this.readBit() << i;
                    }
                    out.append((char) n);
                } else {
                    out.append((String) node[1]);
                }

                node = this.tree;
            }
        }
        String result = out.toString();


        decodedChars += result.length();
        compressedBytes += compressed.length;

        return result;
    }

    private final boolean insert(Object[] tree, String string, int path, int limit) {
        // A node whose first slot is null is a leaf, with its string in slot 1. The method returns
        // false when the new code collides with an existing leaf or passes through one.
        if (limit == 0) {
            tree[1] = string;
            if (tree[0] != null) {
                return false;
            }
            return true;
        } else {
            if (tree[0] == null) {
                if (tree[1] != null) {
                    return false;
                }
                tree[0] = new Object[2];
                tree[1] = new Object[2];
            }

            return insert((Object[]) tree[path & 1], string, path >> 1, limit - 1);
        }
    }

    private final int readBit() {
        int n = 0;

        if ((input[this.byteIndex] & 1 << this.bitIndex) != 0) {
            n = 1;
        }

        ++this.bitIndex;
        if (this.bitIndex > 7) {
            this.bitIndex = 0;
            ++this.byteIndex;
            // finished turns true once the last byte has been consumed, which ends the decompress
            // loop.
            this.finished = this.byteIndex == this.input.length;
        }

        return n;
    }

    private final int reverseBits(int n, int bits) {
        int result = 0;
        int inMask = 1;
        int outBit = 1 << bits - 1;

        while (bits > 0) {
            if ((n & inMask) != 0) {
                result += outBit;
            }

            inMask <<= 1;
            outBit >>= 1;
            --bits;
        }

        return result;
    }
}
