// Replacement for the B4J runtime's File (own code, written from the host's callers).
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * File keywords. DirAssets is the marker folder "AssetsDir": files under it are read from the
 * classpath resources "Files/&lt;name&gt;".
 */
public class File {
    private static final String ASSETS = "AssetsDir";

    public static String getDirApp() {
        return System.getProperty("user.dir");
    }

    public static String getDirAssets() {
        return ASSETS;
    }

    public static String getDirTemp() {
        return System.getProperty("java.io.tmpdir");
    }

    public static String Combine(String dir, String fileName) {
        return new java.io.File(dir, fileName).toString();
    }

    // ---------------------------------------------------------------- assets

    /** The resource path for (dir, name) when dir is DirAssets or below it, else null. */
    private static String assetPath(String dir, String name) {
        if (dir == null) {
            return null;
        }
        String d = dir.replace('\\', '/');
        String sub;
        if (d.equals(ASSETS)) {
            sub = "";
        } else if (d.startsWith(ASSETS + "/")) {
            sub = d.substring(ASSETS.length() + 1);
            if (!sub.isEmpty() && !sub.endsWith("/")) {
                sub += "/";
            }
        } else {
            return null;
        }
        String n = name.replace('\\', '/');
        while (n.startsWith("/")) {
            n = n.substring(1);
        }
        return "Files/" + sub + n;
    }

    private static URL findResource(String path) {
        ClassLoader[] loaders = {Thread.currentThread().getContextClassLoader(), File.class.getClassLoader()};
        for (ClassLoader cl : loaders) {
            if (cl == null) {
                continue;
            }
            URL u = cl.getResource(path);
            if (u == null) {
                int slash = path.lastIndexOf('/');
                u = cl.getResource(path.substring(0, slash + 1) + path.substring(slash + 1).toLowerCase());
            }
            if (u != null) {
                return u;
            }
        }
        return null;
    }

    private static InputStream open(String dir, String name) throws IOException {
        String res = assetPath(dir, name);
        if (res != null) {
            URL u = findResource(res);
            if (u == null) {
                throw new FileNotFoundException("Asset not found: " + name);
            }
            return u.openStream();
        }
        return new FileInputStream(new java.io.File(dir, name));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /** UTF-8 text (a leading BOM is dropped). */
    static String decodeUtf8(byte[] b) {
        String s = new String(b, StandardCharsets.UTF_8);
        if (!s.isEmpty() && s.charAt(0) == '\uFEFF') {
            s = s.substring(1);
        }
        return s;
    }

    // ---------------------------------------------------------------- queries

    public static boolean Exists(String dir, String fileName) {
        String res = assetPath(dir, fileName);
        if (res != null) {
            return findResource(res) != null;
        }
        return new java.io.File(dir, fileName).exists();
    }

    public static boolean IsDirectory(String dir, String fileName) {
        return new java.io.File(dir, fileName).isDirectory();
    }

    public static long Size(String dir, String fileName) {
        return new java.io.File(dir, fileName).length();
    }

    public static long LastModified(String dir, String fileName) {
        return new java.io.File(dir, fileName).lastModified();
    }

    public static boolean Delete(String dir, String fileName) {
        return new java.io.File(dir, fileName).delete();
    }

    public static void MakeDir(String parent, String dir) {
        java.io.File f = new java.io.File(parent, dir);
        f.mkdirs();
    }

    /** The names in the folder (empty when it does not exist). */
    public static List ListFiles(String dir) {
        List l = new List();
        l.Initialize();
        // This stub always returns an initialized list, empty when the folder cannot be read, with
        // the names sorted and open to changes, unlike B4X's File.ListFiles, which returns an
        // uninitialized list for a folder it cannot access and a read-only list in the order the
        // file system gives.
        String[] names = new java.io.File(dir).list();
        if (names != null) {
            Arrays.sort(names);
            for (String n : names) {
                l.Add(n);
            }
        }
        return l;
    }

    // ---------------------------------------------------------------- streams

    public static InputStreamWrapper OpenInput(String dir, String fileName) throws IOException {
        InputStreamWrapper w = new InputStreamWrapper();
        w.setObject(open(dir, fileName));
        return w;
    }

    public static OutputStreamWrapper OpenOutput(String dir, String fileName, boolean append)
            throws IOException {
        if (assetPath(dir, fileName) != null) {
            throw new IOException("Assets are read-only: " + fileName);
        }
        OutputStreamWrapper w = new OutputStreamWrapper();
        w.setObject(new FileOutputStream(new java.io.File(dir, fileName), append));
        return w;
    }

    public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget)
            throws IOException {
        try (InputStream in = open(dirSource, fileSource);
                OutputStream out = new FileOutputStream(new java.io.File(dirTarget, fileTarget))) {
            in.transferTo(out);
        }
    }

    /** Copies everything from in to out; closes the input stream (not the output). */
    public static void Copy2(InputStream in, OutputStream out) throws IOException {
        try (InputStream i = in) {
            i.transferTo(out);
            out.flush();
        }
    }

    /**
     * Copies in the background. Returns the sender object: "complete"(Success As Boolean) is raised
     * with it on ba's loop (Wait For ("complete") with that object as the sender filter).
     */
    public static Object CopyAsync(BA ba, String dirSource, String fileSource, String dirTarget,
            String fileTarget) {
        // This stub takes the BA as an extra first argument, unlike B4X's
        // File.CopyAsync(DirSource, FileSource, DirTarget, FileTarget). Here the Complete event is
        // retried every 10 ms, up to 200 times (about 2 s), until a Wait For for "complete" is
        // registered, and is raised anyway after that.
        final Object sender = new Object();
        Thread t = new Thread(() -> {
            boolean ok;
            try {
                Copy(dirSource, fileSource, dirTarget, fileTarget);
                ok = true;
            } catch (Exception e) {
                ba.setLastException(e);
                ok = false;
            }
            deliverWhenWaited(ba, sender, "complete", new Object[] {ok}, 0);
        }, "CopyAsync");
        t.setDaemon(true);
        t.start();
        return sender;
    }

    /** Raises the event on ba's loop; waits (up to ~2 s) until a Wait For for it is registered. */
    private static void deliverWhenWaited(BA ba, Object sender, String event, Object[] params, int tries) {
        ba.post(() -> {
            if (!ba.hasWaitFor(event) && tries < 200) {
                ba.postDelayed(() -> deliverWhenWaited(ba, sender, event, params, tries + 1), 10);
                return;
            }
            ba.raiseEvent2(sender, false, event, false, params);
        });
    }

    // ---------------------------------------------------------------- whole files

    public static byte[] ReadBytes(String dir, String fileName) throws IOException {
        return readAll(open(dir, fileName));
    }

    public static void WriteBytes(String dir, String fileName, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(new java.io.File(dir, fileName))) {
            out.write(data);
        }
    }

    public static String ReadString(String dir, String fileName) throws IOException {
        return decodeUtf8(readAll(open(dir, fileName)));
    }

    public static void WriteString(String dir, String fileName, String text) throws IOException {
        WriteBytes(dir, fileName, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The lines of a UTF-8 text file. */
    public static List ReadList(String dir, String fileName) throws IOException {
        List l = new List();
        l.Initialize();
        try (BufferedReader r = new BufferedReader(new StringReader(ReadString(dir, fileName)))) {
            String line;
            while ((line = r.readLine()) != null) {
                l.Add(line);
            }
        }
        return l;
    }

    /** Writes each item (as text) on its own line. */
    public static void WriteList(String dir, String fileName, List list) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getSize(); i++) {
            sb.append(BA.ObjectToString(list.Get(i))).append('\n');
        }
        WriteString(dir, fileName, sb.toString());
    }

    /**
     * Reads a map file: "key=value" lines in the java.util.Properties syntax (escapes, '#' comments).
     * Keys and values come back as Strings, in file order.
     */
    public static Map ReadMap(String dir, String fileName) throws IOException {
        byte[] data = readAll(open(dir, fileName));
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
            if (!text.isEmpty() && text.charAt(0) == '\uFEFF') {
                text = text.substring(1);
            }
        } catch (CharacterCodingException e) {
            text = new String(data, StandardCharsets.ISO_8859_1);
        }
        // This stub keeps the entries in file order by recording every put from Properties.load,
        // unlike B4X's File.ReadMap, whose documented map order need not match the order in the
        // file.
        final LinkedHashMap<Object, Object> ordered = new LinkedHashMap<>();
        Properties p = new Properties() {
            private static final long serialVersionUID = 1L;

            @Override
            public synchronized Object put(Object key, Object value) {
                ordered.put(key, value);
                return super.put(key, value);
            }
        };
        p.load(new StringReader(text));
        Map m = new Map();
        m.Initialize();
        for (java.util.Map.Entry<Object, Object> e : ordered.entrySet()) {
            m.Put(e.getKey(), e.getValue());
        }
        return m;
    }

    /** Writes "key=value" lines (UTF-8, Properties escaping) that ReadMap reads back. */
    public static void WriteMap(String dir, String fileName, Map map) throws IOException {
        StringBuilder sb = new StringBuilder();
        BA.IterableList keys = map.Keys();
        for (int i = 0; i < keys.getSize(); i++) {
            Object k = keys.Get(i);
            sb.append(escape(BA.ObjectToString(k), true)).append('=')
                    .append(escape(BA.ObjectToString(map.Get(k)), false)).append('\n');
        }
        WriteString(dir, fileName, sb.toString());
    }

    private static String escape(String s, boolean isKey) {
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case ' ':
                    if (isKey || i == 0) {
                        sb.append("\\ ");
                    } else {
                        sb.append(' ');
                    }
                    break;
                case '=':
                case ':':
                    if (isKey) {
                        sb.append('\\');
                    }
                    sb.append(c);
                    break;
                case '#':
                case '!':
                    if (i == 0) {
                        sb.append('\\');
                    }
                    sb.append(c);
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- wrappers

    /** Wrapper of an InputStream. */
    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
        public void InitializeFromBytesArray(byte[] buffer, int start, int length) {
            setObject(new ByteArrayInputStream(buffer, start, length));
        }

        public int ReadBytes(byte[] buffer, int start, int length) throws IOException {
            return getObject().read(buffer, start, length);
        }

        public int BytesAvailable() throws IOException {
            return getObject().available();
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }

    /** Wrapper of an OutputStream. */
    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void InitializeToBytesArray(int startSize) {
            setObject(new ByteArrayOutputStream(Math.max(startSize, 32)));
        }

        public byte[] ToBytesArray() {
            OutputStream o = getObject();
            if (!(o instanceof ByteArrayOutputStream)) {
                throw new RuntimeException("ToBytesArray needs InitializeToBytesArray.");
            }
            return ((ByteArrayOutputStream) o).toByteArray();
        }

        public void WriteBytes(byte[] buffer, int start, int length) throws IOException {
            getObject().write(buffer, start, length);
        }

        public void Flush() throws IOException {
            getObject().flush();
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }

    /** Wrapper of a BufferedReader reading text (UTF-8 unless told otherwise). */
    public static class TextReaderWrapper extends AbsObjectWrapper<BufferedReader> {
        public void Initialize(InputStream in) {
            setObject(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }

        public void Initialize2(InputStream in, String encoding) throws IOException {
            setObject(new BufferedReader(new InputStreamReader(in, normalize(encoding))));
        }

        private static String normalize(String cs) {
            return cs == null || cs.equalsIgnoreCase("utf8") ? "UTF-8" : cs;
        }

        /** Reads everything left and closes the reader. */
        public String ReadAll() throws IOException {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            try (BufferedReader r = getObject()) {
                int n;
                while ((n = r.read(buf)) != -1) {
                    sb.append(buf, 0, n);
                }
            }
            return sb.toString();
        }

        /** The next line, or null at the end. */
        public String ReadLine() throws IOException {
            return getObject().readLine();
        }

        public List ReadList() throws IOException {
            List l = new List();
            l.Initialize();
            String line;
            while ((line = getObject().readLine()) != null) {
                l.Add(line);
            }
            getObject().close();
            return l;
        }

        public boolean Ready() throws IOException {
            return getObject().ready();
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }

}
