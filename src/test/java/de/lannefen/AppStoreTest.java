/*
 * Drives the app store and app pages through their websockets, in a fixed order, because each test
 * builds on what the one before left behind. The first test checks the listing and the single
 * pending update. The second downloads Account and updates Time, comparing the jars on disk with
 * what the servers hand out. The third needs Account installed. It follows the OAuth login from
 * the page's window.open URL through the redirects to the cloud host and its token request, then
 * logs out again. Host.device() is called once, before any test.
 */
package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import lannefen.device.Matrix;
import lannefen.servers.OutsideServers.Request;
import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The app store against the cloud server's stand-in (Time 1.1 and Account 1.0), the app update check, an app's OAuth login. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppStoreTest {
    @BeforeAll
    static void start() throws Exception {
        Host.device();
    }

    @Test
    @Order(1)
    void theStoreListsTheAppsAndTheUpdateOfTheInstalledTime() throws Exception {
        try (Page store = Page.open("/appstore/ws")) {
            String html = store.set(0, "storecontent", "html", lang._get("AvailableUpdates"));
            // The Time card, which is installed and has an update, must come before the Account
            // card, which is only offered in the store.
            assertTrue(html.indexOf("id=\"time\"") < html.indexOf("id=\"account\""), html);
            assertTrue(html.contains("https://icons.example/icons/1\""), html);
            // the store's texts are shown as text, in the update card (Time) and in the store card (Account)
            assertTrue(html.contains("hours &amp; minutes") && html.contains("(OAuth) &amp; shows"), html);
        }
        // The update check found exactly one app, Time.
        assertEquals(List.of("Time"), functions._appupdates.getObject());
        try (Page stats = Page.open("/stats/ws")) {
            // The stats page's update counter must match that one entry.
            stats.set(0, "updates", "text", "1");
        }
    }

    @Test
    @Order(2)
    void anAppIsDownloadedAndAnotherUpdatedFromTheStore() throws Exception {
        try (Page store = Page.open("/appstore/ws")) {
            store.set(0, "storecontent", "html", "id=\"account\"");
            store.event("download_app", Map.of("app", "Account"));
            // The success message's second argument is the downloaded app's name.
            assertEquals("Account", store.call(0, "genDownloadSuccessMessage").getString(1));
            // The jar written to Apps must be byte for byte what the servers serve for Account.
            assertArrayEquals(Host.servers.appJar("Account"), Files.readAllBytes(Path.of("Apps", "Account.jar")));
            assertTrue(main._pluginlist.getObject().contains("Account"));
            // The mark makes the swal and search lookups below consider only messages sent after
            // update_app, not any earlier swal.
            int m = store.mark();
            store.event("update_app", Map.of("app", "Time"));
            JSONArray swal = store.call(m, "swal");
            // Index 0 is the title and index 2 the type; the text at index 1 is not checked.
            assertEquals(List.of("Whoop!", "success"), List.of(swal.getString(0), swal.getString(2)));
            store.set(m, "search", "val", ""); // the apps are loaded again
            assertArrayEquals(Host.servers.appJar("Time"), Files.readAllBytes(Path.of("Apps", "Time.jar")));
        }
        // Waits up to 1,000 ms for the servers to have seen a downloadApp request naming Time.
        Host.servers.await(r -> "downloadApp".equals(r.param("type")) && "Time".equals(r.param("name")), 1_000);
    }

    @Test
    @Order(3)
    void anAppLogsInWithOAuthThroughTheCloudServer() throws Exception {
        // the store's update of Time (the test before) loads the apps again
        Matrix.waitUntil(() -> main._pluginlist.getObject().contains("Account"), 15_000, "the store installed Account");
        try (Page apps = Page.open("/myapps/ws")) {
            apps.event("setup_app", Map.of("app", "Account"));
            apps.event("oauth_click");
            // The login URL is the first argument the page passed to window.open.
            String login = apps.eval(0, "window.open").getJSONArray("value").getString(0);
            // the browser: the provider (stand-in) agrees and sends it back to the cloud server with a code
            HttpResponse<String> back = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
                    .send(HttpRequest.newBuilder(URI.create(login)).build(), HttpResponse.BodyHandlers.ofString());
            // After following the redirects, the response ends on the cloud host, whose query
            // carries the provider's code.
            assertEquals("server.example", back.uri().getHost());
            String code = back.uri().getQuery().replaceAll(".*code=([^&]+).*", "$1");
            // The cloud host must trade that same code at oauth.example's /token path within 20 s.
            Request token = Host.servers.await(r -> r.host().equals("oauth.example") && r.path().equals("/token"), 20_000);
            assertEquals(code, token.param("code"));
            assertEquals("authorization_code", token.param("grant_type"));
            // The token file appears once the exchange has finished, so the checks after it see
            // the stored token.
            Matrix.waitUntil(() -> Files.exists(Path.of("Apps", "AccountToken.dat")), 10_000, "the token file");
            assertTrue(oauthhelper._getvalid("Account"));
            assertEquals(true, main._getplugininfos("Account").Get("isconfigured"));
            // logging out leaves the app unconfigured again (and out of the app loop)
            apps.event("oauthLogout_click");
            // Goes through configured() because that lookup throws a checked exception, which the
            // waiting lambda cannot throw. A null value keeps the wait going.
            Matrix.waitUntil(() -> Boolean.FALSE.equals(configured("Account")), 10_000, "the app logged out");
            assertTrue(!oauthhelper._getvalid("Account"));
        }
    }

    /**
     * Rethrows any exception from the plugin info lookup unchecked, so the helper can be used
     * inside a wait condition.
     */
    private static Object configured(String app) {
        try {
            return main._getplugininfos(app).Get("isconfigured");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
