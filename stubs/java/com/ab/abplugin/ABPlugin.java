// Replacement for the B4J library ABPlugin (app plug-in loader); own code, written from the host's callers.
package com.ab.abplugin;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Loads app plug-ins from the jars of one folder and calls into them.
 *
 * <h2>Plug-in contract</h2>
 * <ul>
 * <li>A plug-in is a jar {@code <folder>/<Name>.jar}. Its name is the file name without ".jar" (the
 * host keeps {@code <Name>.ax} settings and deletes {@code <Name>.jar} by that name).</li>
 * <li>Main manifest attributes:
 * <ul>
 * <li>{@code Plugin-Class}: binary name of the plug-in class (required).</li>
 * <li>{@code Plugin-Key}: build identifier; must equal the key given to Initialize, otherwise the jar is
 * not loaded and {@code <event>_foreignkeyfound(name As String)} is raised. It is only compared, it is
 * not a licence.</li>
 * <li>{@code Plugin-Name}: optional; if present it must equal the file name's Name, otherwise the jar
 * is skipped (logged).</li>
 * </ul></li>
 * <li>The plug-in class is public with a public constructor {@code (String pluginFolder)} or, if it has
 * none, a public no-argument constructor. One instance per load.</li>
 * <li>It has {@code public Object run(String tag, java.util.Map<String, Object> params)}. params is the
 * host's Map (a {@code Map.MyMap}, a LinkedHashMap) or null when the host passes an uninitialised Map.
 * Calls for one plug-in are serialised (synchronized on the plug-in), but may come from different
 * threads (main loop, web socket threads).</li>
 * <li>The result goes back to the host after conversion: an ObjectWrapper is unwrapped, every
 * java.util.Map becomes a {@code Map.MyMap} and every java.util.List a {@code java.util.ArrayList}
 * (recursively, as new containers); other values (String, Boolean, numbers, int[], short[], byte[]) pass
 * unchanged. Unknown tags should return null.</li>
 * <li>Each jar gets its own URLClassLoader whose parent is the host's class loader, so plug-ins can use
 * the host runtime's classes (e.g. B4XSerializator). The jar is copied to a temporary file first and
 * loaded from the copy, so the original can be replaced or deleted while loaded.</li>
 * <li>CheckForNewPlugins loads jars that are new or changed (size or modification time) since the last
 * call, closes the class loaders of changed and removed jars, and returns the names of all loaded
 * plug-ins (the host rebuilds its whole plug-in list from it).</li>
 * <li>An exception thrown by a plug-in reaches the caller of RunPlugin (unchecked).</li>
 * </ul>
 */
public class ABPlugin {
    private static final class Plugin {
        final String name;
        final long length;
        final long modified;
        final File copy;
        final URLClassLoader loader;
        final Object instance;
        final Method run;

        Plugin(String name, long length, long modified, File copy, URLClassLoader loader, Object instance, Method run) {
            this.name = name;
            this.length = length;
            this.modified = modified;
            this.copy = copy;
            this.loader = loader;
            this.instance = instance;
            this.run = run;
        }
    }

    private BA ba;
    private String eventName = "";
    private File folder;
    private String key = "";
    private final ConcurrentHashMap<String, Plugin> plugins = new ConcurrentHashMap<>();
    /** Jars that were skipped (foreign key, bad manifest), by name: "length/modified", so they are reported once per change. */
    private final java.util.HashMap<String, String> skipped = new java.util.HashMap<>();
    private File tempDir;

    public void Initialize(BA ba, String eventName, String pluginFolder, String key) {
        this.ba = ba;
        this.eventName = eventName == null ? "" : eventName.toLowerCase(java.util.Locale.ROOT);
        this.folder = new File(pluginFolder);
        this.key = key == null ? "" : key;
    }

    /** Loads new and changed jars, unloads removed ones; returns the names of all loaded plug-ins. */
    public synchronized List CheckForNewPlugins() {
        java.util.TreeMap<String, File> jars = new java.util.TreeMap<>();
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                if (f.isFile() && n.length() > 4 && n.toLowerCase(java.util.Locale.ROOT).endsWith(".jar"))
                    jars.put(n.substring(0, n.length() - 4), f);
            }
        }
        for (String name : new ArrayList<>(plugins.keySet())) {
            if (!jars.containsKey(name)) unload(plugins.remove(name));
        }
        skipped.keySet().retainAll(jars.keySet());
        for (java.util.Map.Entry<String, File> e : jars.entrySet()) {
            String name = e.getKey();
            File jar = e.getValue();
            long length = jar.length(), modified = jar.lastModified();
            Plugin old = plugins.get(name);
            if (old != null && old.length == length && old.modified == modified) continue;
            String stamp = length + "/" + modified;
            if (old == null && stamp.equals(skipped.get(name))) continue;
            Plugin p = load(name, jar, length, modified);
            if (p == null) {
                skipped.put(name, stamp);
                if (old != null) unload(plugins.remove(name));
                continue;
            }
            skipped.remove(name);
            plugins.put(name, p);
            if (old != null) unload(old);
        }
        List result = new List();
        result.Initialize();
        for (String name : new java.util.TreeSet<>(plugins.keySet())) result.Add(name);
        return result;
    }

    /** Calls run(tag, params) of the named plug-in; null for an unknown plug-in. */
    public Object RunPlugin(String pluginName, String tag, Map params) {
        Plugin p = pluginName == null ? null : plugins.get(pluginName);
        if (p == null) return null;
        Object arg = params == null ? null : params.getObjectOrNull();
        Object result;
        try {
            synchronized (p) {
                result = p.run.invoke(p.instance, tag, arg);
            }
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException) throw (RuntimeException) c;
            if (c instanceof Error) throw (Error) c;
            throw new RuntimeException(c);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return convert(result);
    }

    private Plugin load(String name, File jar, long length, long modified) {
        String pluginKey, className, declaredName;
        try (JarFile jf = new JarFile(jar)) {
            Manifest mf = jf.getManifest();
            Attributes a = mf == null ? new Attributes() : mf.getMainAttributes();
            pluginKey = a.getValue("Plugin-Key");
            className = a.getValue("Plugin-Class");
            declaredName = a.getValue("Plugin-Name");
        } catch (Exception e) {
            log("App " + name + " could not be read: " + e);
            return null;
        }
        if (pluginKey == null || !pluginKey.trim().equals(key)) {
            if (ba != null) ba.postEvent(this, eventName + "_foreignkeyfound", name);
            return null;
        }
        if (className == null || className.trim().isEmpty()) {
            log("App " + name + ": no Plugin-Class in the manifest");
            return null;
        }
        if (declaredName != null && !declaredName.trim().equals(name)) {
            log("App " + name + ": Plugin-Name " + declaredName.trim() + " does not match the file name");
            return null;
        }
        File copy = null;
        URLClassLoader loader = null;
        try {
            if (tempDir == null) tempDir = Files.createTempDirectory("lannefen-apps").toFile();
            tempDir.deleteOnExit();
            copy = File.createTempFile(name + "-", ".jar", tempDir);
            copy.deleteOnExit();
            Files.copy(jar.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            loader = new URLClassLoader("app-" + name, new URL[] {copy.toURI().toURL()}, ABPlugin.class.getClassLoader());
            Class<?> c = Class.forName(className.trim(), true, loader);
            Object instance;
            try {
                Constructor<?> k = c.getConstructor(String.class);
                instance = k.newInstance(folder.getAbsolutePath());
            } catch (NoSuchMethodException e) {
                instance = c.getConstructor().newInstance();
            }
            Method run = c.getMethod("run", String.class, java.util.Map.class);
            return new Plugin(name, length, modified, copy, loader, instance, run);
        } catch (Throwable e) {
            Throwable t = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
            log("App " + name + " could not be loaded: " + t);
            if (loader != null) try { loader.close(); } catch (Exception ignored) { }
            if (copy != null) copy.delete();
            return null;
        }
    }

    private static void unload(Plugin p) {
        if (p == null) return;
        try {
            p.loader.close();
        } catch (Exception ignored) {
        }
        p.copy.delete();
    }

    /** Unwraps wrappers and turns maps into Map.MyMap and lists into ArrayList, recursively. */
    @SuppressWarnings("unchecked")
    private static Object convert(Object o) {
        if (o instanceof AbsObjectWrapper) o = ((AbsObjectWrapper<Object>) o).getObjectOrNull();
        else if (o instanceof ObjectWrapper) o = ((ObjectWrapper<Object>) o).getObject();
        if (o instanceof java.util.Map) {
            Map.MyMap m = new Map.MyMap();
            for (java.util.Map.Entry<Object, Object> e : ((java.util.Map<Object, Object>) o).entrySet())
                m.put(e.getKey(), convert(e.getValue()));
            return m;
        }
        if (o instanceof java.util.List) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object x : (java.util.List<Object>) o) l.add(convert(x));
            return l;
        }
        return o;
    }

    private static void log(String s) {
        anywheresoftware.b4a.keywords.Common.Log(s);
    }
}
