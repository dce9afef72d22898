// Stands in for an app of the outside app store (the stand-in's second store app, next to Time), built as the store's Account.jar.
package lannefen.apps;

import anywheresoftware.b4a.randomaccessfile.B4XSerializator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An app that needs an OAuth login (at the OAuth provider stand-in, oauth.example): until the host hands
 * it a token (setToken) it reports itself as not configured; then it shows "HELLO". Loaded by ABPlugin
 * like Time; its settings (Enabled, DisplayTime, UpdateInterval) live in {@code <Apps>/Account.ax}.
 */
public class Account {
    private final File axFile;
    private final Map<Object, Object> settings = new LinkedHashMap<>();
    private String token = "";

    public Account(String pluginFolder) {
        axFile = new File(pluginFolder, "Account.ax");
        try {
            if (axFile.isFile())
                settings.putAll((Map<?, ?>) new B4XSerializator().ConvertBytesToObject(Files.readAllBytes(axFile.toPath())));
        } catch (Exception e) {
            settings.clear();
        }
        settings.putIfAbsent("Enabled", true);
        settings.putIfAbsent("DisplayTime", 0);
        settings.putIfAbsent("UpdateInterval", 0);
        save();
    }

    public Object run(String tag, Map<String, Object> params) {
        switch (tag == null ? "" : tag) {
            case "infos":
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("isconfigured", !token.isEmpty());
                m.put("hidden", false);
                m.put("pluginversion", 1);
                m.put("isGame", false);
                m.put("AppVersion", "1.0");
                m.put("tags", new ArrayList<>(List.of("Account")));
                m.put("description", "Shows HELLO once you are logged in.");
                m.put("setupInfos", "Log in with your account.");
                m.put("oauth", true);
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("AuthorizeURL", "https://oauth.example/authorize");
                o.put("TokenURL", "https://oauth.example/token");
                o.put("ClientId", "lannefen-account");
                o.put("ClientSecret", "account-secret");
                o.put("Scope", "profile");
                m.put("oauthmap", o);
                return m;
            case "setToken":
                token = params == null || params.get("token") == null ? "" : String.valueOf(params.get("token"));
                return null;
            case "getEnable":
                return !Boolean.FALSE.equals(settings.get("Enabled"));
            case "setEnabled":
                settings.put("Enabled", params != null && Boolean.TRUE.equals(params.get("Enabled")));
                save();
                return null;
            case "start":
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("show", !token.isEmpty());
                s.put("DisplayTime", 0);
                s.put("hold", false);
                s.put("isGame", false);
                s.put("interval", 1000);
                s.put("forceDownload", false);
                return s;
            case "tick":
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("type", "text");
                t.put("text", "HELLO");
                t.put("x", 6);
                t.put("y", 1);
                return new ArrayList<>(List.of(t));
            case "getUpdateInterval":
            case "downloadCount":
                return 0;
            case "startDownload":
                return new LinkedHashMap<String, Object>();
            case "getIcon":
                return new LinkedHashMap<String, Object>(Map.of("iconList", new ArrayList<>()));
            case "isReady":
            case "shouldShow":
                return false;
            default:
                return null;
        }
    }

    private void save() {
        try {
            Files.write(axFile.toPath(), new B4XSerializator().ConvertObjectToBytes(new LinkedHashMap<>(settings)));
        } catch (Exception e) {
            System.out.println("Account app: cannot write " + axFile + ": " + e);
        }
    }
}
