/*
 * Checks that premium stays off when the licence servers refuse a key, both in the key check the
 * host runs at start and on the premium page. Each step triggers the host, either by posting to
 * its main message loop or by sending a page event over the websocket. It then waits in the
 * outside servers' request log for the activate, validate or deactivate call and asserts the
 * request's parameters. Afterwards it checks the premium flag, the shown message and the
 * activation file. Both tests share premium.ax and functions._ispremium, so each step deletes or
 * writes the file first and the page test resets both in finally.
 */
package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.MessageLoop;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import lannefen.device.Matrix;
import lannefen.servers.OutsideServers.Request;
import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The licence servers' stand-in refuses every key and activation: premium stays off. */
class PremiumGateTest {
    /**
     * The key sent in every step; the requests must carry it unchanged as license_key.
     */
    private static final String KEY = "LANNEFEN-TEST-KEY-0001";
    /**
     * A relative path, so it resolves against the working directory; the host's activation record,
     * which must not exist after any refusal.
     */
    private static final Path ACTIVATION = Path.of("premium.ax");

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @Test
    void theCheckAtStartIsRefused() throws Exception {
        Files.deleteIfExists(ACTIVATION);
        // Reset so the wait below sees this check finish, not an earlier one.
        functions._premiumchecked = false;
        // what the start does with a stored key (functions._initialize)
        MessageLoop.main().post(() -> {
            // The check runs on the host's main message loop as at start; a Runnable cannot throw
            // checked exceptions, so they are rethrown unchecked.
            try {
                functions._checkpremiumkey(KEY);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The activate call carries the key and the product sku; up to 20 s are allowed for it to
        // arrive.
        Request r = Host.servers.await(q -> q.host().equals("vendor.example") && q.path().endsWith("/v1/activate"), 20_000);
        assertEquals(KEY, r.param("license_key"));
        assertEquals("axPremiumLife", r.param("sku"));
        Matrix.waitUntil(() -> functions._premiumchecked, 10_000, "the premium check done");
        assertFalse(functions._ispremium);
        // The refusal leaves the generic WentWrong text in the error field, and the key is neither
        // stored nor written to the activation file.
        assertEquals(lang._get("WentWrong"), functions._premiumerror);
        assertFalse(Files.exists(ACTIVATION));
        assertFalse(KEY.equals(settings._get("PremiumKey")));
    }

    @Test
    void thePremiumPageIsRefusedActivationValidationAndRemoval() throws Exception {
        try (Page page = Page.open("/premium/ws")) {
            Files.deleteIfExists(ACTIVATION);
            // Marked before the event, so only replies to this event are searched.
            int m = page.mark();
            page.event("new_key", Map.of("value", KEY));
            // The showMessage arguments hold the text at index 1 and the message kind at index 2.
            JSONArray refused = page.call(m, "showMessage");
            assertEquals("error", refused.getString(2));
            assertTrue(refused.getString(1).contains("Invalid license key"), refused.toString());
            Host.servers.await(q -> q.host().equals("licenses.example") && q.path().endsWith("/activate"), 10_000);
            assertFalse(functions._ispremium);
            assertFalse(Files.exists(ACTIVATION));

            // an earlier activation of this host: validated, refused, its record dropped
            Files.write(ACTIVATION, functions._cipher.Encrypt("activation-1".getBytes(), functions._orgmac + KEY));
            // The record is encrypted with _orgmac plus the key, so the same key on this host
            // finds it; the validate call then sends the stored activation id.
            m = page.mark();
            page.event("new_key", Map.of("value", KEY));
            assertEquals(lang._get("WentWrong"), page.call(m, "showMessage").getString(1));
            Request v = Host.servers.await(q -> q.path().endsWith("/v1/validate") && q.host().equals("licenses.example"), 10_000);
            assertEquals("activation-1", v.param("activation_id"));
            assertFalse(Files.exists(ACTIVATION));
            assertFalse(functions._ispremium);

            // removal, from a host that counts as premium (set here, as the gate never opens)
            Files.write(ACTIVATION, functions._cipher.Encrypt("activation-2".getBytes(), functions._orgmac + KEY));
            // Removal needs a stored key and the premium flag, so both are set by hand.
            settings._put("PremiumKey", KEY);
            functions._ispremium = true;
            m = page.mark();
            page.event("removepremium_click");
            assertEquals(lang._get("PremiumRemovedNote"), page.call(m, "showMessage").getString(1));
            // The deactivate call must carry the id read from the file, and the key is cleared to
            // the empty string.
            Request d = Host.servers.await(q -> q.path().endsWith("/v1/deactivate"), 10_000);
            assertEquals("activation-2", d.param("activation_id"));
            assertFalse(functions._ispremium);
            assertEquals("", settings._get("PremiumKey"));
        } finally {
            // Restores the shared state even when an assertion fails, so other tests start without
            // premium or a leftover record.
            functions._ispremium = false;
            Files.deleteIfExists(ACTIVATION);
        }
    }
}
