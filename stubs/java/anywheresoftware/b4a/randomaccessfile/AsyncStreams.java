// Replacement for the jRandomAccessFile library's AsyncStreams (own code, written from the host's callers).
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.BA;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads an input stream on a reader thread and writes queued data on a writer thread.
 * Events: {@code <prefix>_newdata(byte[])}, {@code <prefix>_error}, {@code <prefix>_terminated}.
 * Prefix mode frames every message with a 4-byte length (big or little endian) in both directions.
 * A null input stream makes the object output only. After Close no more events are raised.
 */
public class AsyncStreams {
    private static final byte[] CLOSE_MARK = new byte[0];
    private static final int MAX_PREFIX_LENGTH = 100 * 1024 * 1024;

    private volatile Session current;

    private final class Session {
        final BA ba;
        final InputStream in;
        final OutputStream out;
        final boolean prefix, bigEndian;
        final String ev;
        final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        volatile boolean userClosed; // Close, SendAllAndClose or a new Initialize: no more events
        volatile boolean ended;      // the stream failed or ended: error/terminated was raised

        boolean stopped() {
            return userClosed || ended;
        }

        Session(BA ba, InputStream in, OutputStream out, boolean prefix, boolean bigEndian, String ev) {
            this.ba = ba;
            this.in = in;
            this.out = out;
            this.prefix = prefix;
            this.bigEndian = bigEndian;
            this.ev = ev.toLowerCase();
        }

        void start() {
            if (in != null) {
                Thread r = new Thread(this::readLoop, "AsyncStreams-reader " + ev);
                r.setDaemon(true);
                r.start();
            }
            if (out != null) {
                Thread w = new Thread(this::writeLoop, "AsyncStreams-writer " + ev);
                w.setDaemon(true);
                w.start();
            }
        }

        /** Raises an event on the BA's loop unless this session was closed by the user or replaced by then. */
        void raise(String event, Exception error, Object... params) {
            ba.post(() -> {
                if (current != this || userClosed)
                    return;
                if (error != null)
                    ba.setLastException(error);
                ba.raiseEvent2(AsyncStreams.this, false, ev + event, false, params);
            });
        }

        /** Ends the session because of the stream (not the user); raises error or terminated once. */
        void fail(Exception error) {
            synchronized (this) {
                if (stopped())
                    return;
                ended = true;
            }
            closeStreams();
            if (error == null)
                raise("_terminated", null);
            else
                raise("_error", error);
        }

        void readLoop() {
            try {
                if (prefix) {
                    DataInputStream din = new DataInputStream(in);
                    byte[] lenBytes = new byte[4];
                    while (!stopped()) {
                        try {
                            din.readFully(lenBytes);
                        } catch (EOFException e) {
                            fail(null);
                            return;
                        }
                        int len = bigEndian
                                ? ((lenBytes[0] & 0xff) << 24) | ((lenBytes[1] & 0xff) << 16) | ((lenBytes[2] & 0xff) << 8) | (lenBytes[3] & 0xff)
                                : ((lenBytes[3] & 0xff) << 24) | ((lenBytes[2] & 0xff) << 16) | ((lenBytes[1] & 0xff) << 8) | (lenBytes[0] & 0xff);
                        if (len < 0 || len > MAX_PREFIX_LENGTH)
                            throw new IOException("Invalid message length: " + len);
                        byte[] data = new byte[len];
                        din.readFully(data);
                        raise("_newdata", null, (Object) data);
                    }
                } else {
                    byte[] buf = new byte[8192];
                    while (!stopped()) {
                        int n = in.read(buf);
                        if (n < 0) {
                            fail(null);
                            return;
                        }
                        if (n > 0)
                            raise("_newdata", null, (Object) Arrays.copyOf(buf, n));
                    }
                }
            } catch (Exception e) {
                if (!stopped())
                    fail(e);
            }
        }

        void writeLoop() {
            try {
                while (true) {
                    byte[] data = queue.take();
                    if (data == CLOSE_MARK) {
                        out.flush();
                        closeStreams();
                        return;
                    }
                    if (prefix) {
                        int n = data.length;
                        byte[] len = bigEndian
                                ? new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}
                                : new byte[] {(byte) n, (byte) (n >>> 8), (byte) (n >>> 16), (byte) (n >>> 24)};
                        out.write(len);
                    }
                    out.write(data);
                    if (queue.isEmpty())
                        out.flush();
                }
            } catch (InterruptedException e) {
                // closed
            } catch (Exception e) {
                if (!stopped())
                    fail(e);
            }
        }

        void closeStreams() {
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                // ignored
            }
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /** Plain mode: newdata delivers the chunks as they are read. */
    public void Initialize(BA ba, InputStream in, OutputStream out, String eventName) {
        start(new Session(ba, in, out, false, true, eventName));
    }

    /** Prefix mode: every message is a 4-byte length followed by the bytes, in both directions. */
    public void InitializePrefix(BA ba, InputStream in, boolean bigEndian, OutputStream out, String eventName) {
        start(new Session(ba, in, out, true, bigEndian, eventName));
    }

    private void start(Session s) {
        Session old = current;
        if (old != null && !old.stopped()) {
            old.userClosed = true;
            old.queue.clear();
            old.queue.add(CLOSE_MARK);
        }
        current = s;
        s.start();
    }

    public boolean IsInitialized() {
        Session s = current;
        return s != null && !s.userClosed;
    }

    /** Queues the bytes for the writer thread. Returns false when closed or output only is missing. */
    public boolean Write(byte[] data) {
        Session s = current;
        if (s == null || s.stopped() || s.out == null)
            return false;
        // The queue here has no bound, so Write never returns false because the queue is full,
        // unlike the library's AsyncStreams, whose Write returns false and drops the data when its
        // queue is full.
        s.queue.add(data.clone());
        return true;
    }

    /** Writes what is queued, then closes the streams. No events are raised afterwards. */
    public boolean SendAllAndClose() {
        Session s = current;
        if (s == null || s.stopped())
            return false;
        s.userClosed = true;
        if (s.out == null)
            s.closeStreams();
        else
            s.queue.add(CLOSE_MARK);
        return true;
    }

    /** Closes both streams at once; queued data is dropped. No events are raised afterwards. */
    public void Close() {
        Session s = current;
        if (s == null)
            return;
        s.userClosed = true;
        s.queue.clear();
        s.queue.add(CLOSE_MARK);
        s.closeStreams();
    }
}
