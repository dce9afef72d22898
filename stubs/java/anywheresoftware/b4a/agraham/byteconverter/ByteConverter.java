// Replacement for agraham's ByteConverter library (own code, written from the host's callers).
package anywheresoftware.b4a.agraham.byteconverter;

/** Converts arrays of numbers to bytes, big-endian. */
public class ByteConverter {
    /** Two bytes per short, high byte first. */
    public byte[] ShortsToBytes(short[] shorts) {
        byte[] b = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            b[2 * i] = (byte) (shorts[i] >> 8);
            b[2 * i + 1] = (byte) shorts[i];
        }
        return b;
    }
}
