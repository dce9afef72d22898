package de.lannefen;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.tools.ToolProvider;

/**
 * Apps for the loop, built by the tests: each jar holds a one-line class that hands every call of the host here,
 * where a test sets what the app answers (a value, or a function of the call's params).
 */
public final class TestApps {
    /**
     * Answers are kept per app name, then per call tag. A Function value is computed from the
     * call's params, and any other value is returned as is.
     */
    static final Map<String, Map<String, Object>> ANSWERS = new ConcurrentHashMap<>();
    /** Every call the host made on a test app: "App tag params". */
    static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private TestApps() {
    }

    @SuppressWarnings("unchecked")
    public static Object run(String app, String tag, Map<String, Object> params) {
        // Recorded before answering, so calls that answer null still show up.
        CALLS.add(app + " " + tag + " " + params);
        // An unknown app or tag answers null.
        Object a = ANSWERS.getOrDefault(app, Map.of()).get(tag);
        return a instanceof Function ? ((Function<Map<String, Object>, Object>) a).apply(params) : a;
    }

    /** Writes Apps/&lt;name&gt;.jar under the key and gives the app the answers of a plain configured app. */
    static Map<String, Object> install(String name, String key) throws Exception {
        Path dir = Files.createTempDirectory("app");
        Path src = dir.resolve(name + ".java");
        // The generated class finds TestApps by name at run time, so it compiles alone without a
        // classpath.
        Files.writeString(src, "public class " + name + " { public Object run(String t, java.util.Map<String, Object> p)"
                + " throws Exception { return Class.forName(\"de.lannefen.TestApps\").getMethod(\"run\", String.class,"
                + " String.class, java.util.Map.class).invoke(null, \"" + name + "\", t, p); } }");
        // The compiler returns 0 on success. getSystemJavaCompiler gives null on a runtime without
        // a compiler, which fails here.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()) != 0)
            throw new AssertionError("app did not compile");
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Plugin-Class", name);
        a.putValue("Plugin-Key", key);
        a.putValue("Plugin-Name", name);
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar, mf)) {
            // The class has no package, so it sits at the jar root under the name Plugin-Class
            // gives.
            out.putNextEntry(new JarEntry(name + ".class"));
            out.write(Files.readAllBytes(dir.resolve(name + ".class")));
        }
        // The Apps folder must already exist. An existing jar of the same name is overwritten.
        Files.write(Path.of("Apps", name + ".jar"), jar.toByteArray());
        Map<String, Object> m = new ConcurrentHashMap<>();
        // Reinstalling a name replaces its earlier answers.
        ANSWERS.put(name, m);
        return plain(m);
    }

    /** Sets the answers of a plain configured app, enabled, shown for AppDuration, with no downloads or icons. */
    static Map<String, Object> plain(Map<String, Object> m) {
        // Cleared first so answers changed by an earlier test don't linger. The same map stays in
        // ANSWERS.
        m.clear();
        m.put("infos", map("isconfigured", true, "hidden", false, "pluginversion", 1, "isGame", false, "AppVersion", "1.0"));
        m.put("getEnable", true);
        // Stores the new flag so later getEnable calls answer it. The app answers with the
        // previous flag, which is what put returns.
        m.put("setEnabled", (Function<Map<String, Object>, Object>) p -> m.put("getEnable", p.get("Enabled")));
        m.put("start", map("show", true, "DisplayTime", 0, "hold", false, "interval", 100, "forceDownload", false));
        m.put("getUpdateInterval", 0);
        m.put("downloadCount", 0);
        m.put("getIcon", map("iconList", List.of()));
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments are key/value pairs and keys must be Strings. An odd count throws, and
        // insertion order is kept.
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
