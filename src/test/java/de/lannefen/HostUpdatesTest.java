package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import lannefen.servers.OutsideServers.Request;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Analytics, the host version check, the self-update and the global message, against the outside servers' stand-in. */
class HostUpdatesTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @Test
    void analyticsAreSentAtStartThenAppUpdatesAndHostVersionAreChecked() throws Exception {
        Request a = Host.servers.await("server.example", "/analytic", 20_000);
        assertEquals(main._version, a.param("Version"));
        assertTrue(a.param("ID").matches("[0-9A-F]{8}(-[0-9A-F]{4}){3}-[0-9A-F]{12}"), a.param("ID"));
        assertTrue(Files.readString(Path.of("outside-servers", "analytics.log")).contains("ID=" + a.param("ID")));
        Host.servers.await(r -> r.path().equals("/lannefen/nightly/version")
                && Host.servers.requests().indexOf(r) > Host.servers.requests().indexOf(a), 20_000);
        Host.servers.await(r -> "getAppList".equals(r.param("type"))
                && Host.servers.requests().indexOf(r) > Host.servers.requests().indexOf(a), 20_000);
    }
}
