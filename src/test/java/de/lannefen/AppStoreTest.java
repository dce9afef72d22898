package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The app store against the cloud server's stand-in (Time 1.1 and Account 1.0), the app update check. */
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
            String html = store.set("storecontent", "html", lang._get("AvailableUpdates")).getString(0);
            assertTrue(html.indexOf("id=\"time\"") < html.indexOf("id=\"account\""), html);
            assertTrue(html.contains("https://icons.example/icons/1\""), html);
        }
        assertEquals(List.of("Time"), functions._appupdates.getObject());
        try (Page stats = Page.open("/stats/ws")) {
            stats.set("updates", "text", "1");
        }
    }

    @Test
    @Order(2)
    void anAppIsDownloadedAndAnotherUpdatedFromTheStore() throws Exception {
        try (Page store = Page.open("/appstore/ws")) {
            store.set("storecontent", "html", "id=\"account\"");
            store.event("download_app", "app", "Account");
            store.call("genDownloadSuccessMessage", "Account");
            assertArrayEquals(Host.servers.appJar("Account"), Files.readAllBytes(Path.of("Apps", "Account.jar")));
            assertTrue(main._pluginlist.getObject().contains("Account"));
            store.event("update_app", "app", "Time");
            assertEquals("success", store.call("swal", "Whoop!").getString(2));
            assertArrayEquals(Host.servers.appJar("Time"), Files.readAllBytes(Path.of("Apps", "Time.jar")));
        }
        Host.servers.await(r -> "downloadApp".equals(r.param("type")) && "Time".equals(r.param("name")), 1_000);
    }
}
