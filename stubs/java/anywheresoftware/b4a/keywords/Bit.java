// Replacement for the B4J runtime's Bit keywords (own code, written from the host's callers).
package anywheresoftware.b4a.keywords;

import java.io.IOException;
import java.io.InputStream;

/** Bitwise helpers. */
public class Bit {
    public static int And(int a, int b) {
        return a & b;
    }

    public static int Or(int a, int b) {
        return a | b;
    }

    public static int Xor(int a, int b) {
        return a ^ b;
    }

    public static int Not(int a) {
        return ~a;
    }

    public static int ShiftLeft(int n, int shift) {
        return n << shift;
    }

    /** Arithmetic shift (keeps the sign), like B4J. */
    public static int ShiftRight(int n, int shift) {
        return n >> shift;
    }

    public static int UnsignedShiftRight(int n, int shift) {
        return n >>> shift;
    }

    public static int ParseInt(String value, int radix) {
        return Integer.parseInt(value.trim(), radix);
    }

    public static String ToOctalString(int n) {
        return Integer.toOctalString(n);
    }

    public static String ToHexString(int n) {
        return Integer.toHexString(n);
    }

    public static String ToBinaryString(int n) {
        return Integer.toBinaryString(n);
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] InputStreamToBytes(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }
}
