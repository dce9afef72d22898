package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Icons and animations: saved from the icon creator to the cloud server's stand-in, listed by the galleries. */
class GalleriesTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    private static JSONArray frame(int pixels, int color) {
        return new JSONArray(Collections.nCopies(pixels, color));
    }

    @Test
    void anIconSavedFromTheCreatorIsListedByTheIconsGallery() throws Exception {
        try (Page creator = Page.open("/awtrixer/ws")) {
            creator.event("new_icon", "name", "Block", "width", 8, "height", 8, "data", new JSONArray().put(frame(64, 2016)), "tick", 10);
            creator.call("genUploadMessage", "Block");
            creator.event("upload_icon");
            assertEquals("success", creator.call("showMessage", lang._get("IconUploaded")).getString(2));
        }
        var saved = Host.servers.await(r -> r.body().contains("\"saveIcon\""), 1_000);
        assertTrue(saved.body().contains("\"iconname\":\"Block\""), saved.body());
        try (Page gallery = Page.open("/icons/ws")) {
            gallery.set("content", "html", "https://cdn.example/icons/1\"");
            gallery.values.put("search", "blo");
            gallery.event("search_keyup");
            String html = gallery.set("content", "html", "> 1 Community Icons<").getString(0);
            assertTrue(html.contains("title=\" Block\"") && html.contains("icon_preview"), html);
        }
    }

    @Test
    void anAnimationSavedFromTheCreatorIsListedByTheAnimationsGallery() throws Exception {
        try (Page creator = Page.open("/awtrixer/ws")) {
            creator.event("new_icon", "name", "Flash", "width", 32, "height", 8,
                    "data", new JSONArray().put(frame(256, 65535)).put(frame(256, 0)), "tick", 4);
            creator.call("genAnimationMessage", "Flash");
            creator.event("upload_animation");
            creator.call("showMessage", lang._get("AnimationUploaded"));
        }
        var saved = new JSONObject(Host.servers.await(r -> r.body().contains("\"saveAnimation\""), 1_000).body());
        assertEquals(250, new JSONObject(saved.getString("data")).getInt("tick"));
        try (Page gallery = Page.open("/animations/ws")) {
            String html = gallery.set("content", "html", "animations-host.example/animations/Flash\"").getString(0);
            assertTrue(html.contains("animations/Scanner\""), html);
        }
    }
}
