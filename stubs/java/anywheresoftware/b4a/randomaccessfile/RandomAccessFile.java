// Replacement for the jRandomAccessFile library's RandomAccessFile (own code, written from the host's callers).
package anywheresoftware.b4a.randomaccessfile;

import java.io.IOException;

/**
 * A file read and written at positions. B4X objects are stored as a 4-byte big-endian length followed by
 * the B4XSerializator bytes; reading and writing move CurrentPosition past the record.
 */
public class RandomAccessFile {
    /** Position after the last read or write; 0 after Initialize. */
    public long CurrentPosition;
    private java.io.RandomAccessFile file;

    public void Initialize(String dir, String fileName, boolean readOnly) throws IOException {
        Close();
        file = new java.io.RandomAccessFile(new java.io.File(dir, fileName), readOnly ? "r" : "rw");
        CurrentPosition = 0;
    }

    public Object ReadB4XObject(long position) throws IOException {
        file.seek(position);
        int len = file.readInt();
        if (len < 0 || len > file.length() - position - 4)
            throw new IOException("Corrupt object record at position " + position);
        byte[] data = new byte[len];
        file.readFully(data);
        CurrentPosition = position + 4 + len;
        return new B4XSerializator().ConvertBytesToObject(data);
    }

    public void WriteB4XObject(Object obj, long position) throws IOException {
        byte[] data = new B4XSerializator().ConvertObjectToBytes(obj);
        file.seek(position);
        file.writeInt(data.length);
        file.write(data);
        CurrentPosition = position + 4 + data.length;
    }

    public void Close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
