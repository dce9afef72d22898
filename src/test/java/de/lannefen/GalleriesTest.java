package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import lannefen.device.Matrix;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Icons and animations: saved from the icon creator to the cloud server's stand-in, listed by the galleries, previewed on the device. */
class GalleriesTest {
    @BeforeAll
    static void start() throws Exception {
        Host.device();
    }

    private static JSONArray frame(int pixels, int color) {
        return new JSONArray(Collections.nCopies(pixels, color));
    }

    @Test
    void anIconSavedFromTheCreatorIsListedByTheIconsGallery() throws Exception {
        try (Page creator = Page.open("/awtrixer/ws")) {
            creator.event("new_icon", Map.of("name", "Block", "width", 8, "height", 8, "data", new JSONArray().put(frame(64, 2016)), "tick", 10));
            assertTrue(creator.call(0, "genUploadMessage").getString(0).contains("Block"));
            creator.event("upload_icon");
            assertEquals(List.of(lang._get("IconUploaded"), "success"), creator.call(0, "showMessage").toList().subList(1, 3));
        }
        var saved = Host.servers.await(r -> r.body().contains("\"saveIcon\""), 1_000);
        assertTrue(saved.body().contains("\"iconname\":\"Block\""), saved.body());
        try (Page gallery = Page.open("/icons/ws")) {
            gallery.set(0, "content", "html", "https://cdn.example/icons/1\"");
            gallery.val("search", "blo").event("search_keyup");
            String html = gallery.set(0, "content", "html", "> 1 Community Icons<");
            assertTrue(html.contains("title=\" Block\"") && html.contains("icon_preview"), html);
        }
    }

    @Test
    void anAnimationSavedFromTheCreatorIsListedByTheAnimationsGallery() throws Exception {
        try (Page creator = Page.open("/awtrixer/ws")) {
            creator.event("new_icon", Map.of("name", "Flash", "width", 32, "height", 8,
                    "data", new JSONArray().put(frame(256, 65535)).put(frame(256, 0)), "tick", 4));
            assertEquals("Flash", creator.call(0, "genAnimationMessage").getString(0));
            String uploaded = lang._get("AnimationUploaded");
            creator.event("upload_animation");
            creator.waitFor(0, x -> x.optString("prop").equals("showMessage") && x.toString().contains(uploaded));
        }
        var saved = new JSONObject(Host.servers.await(r -> r.body().contains("\"saveAnimation\""), 1_000).body());
        assertEquals(250, new JSONObject(saved.getString("data")).getInt("tick"));
        try (Page gallery = Page.open("/animations/ws")) {
            String html = gallery.set(0, "content", "html", "animations-host.example/animations/Flash\"");
            assertTrue(html.contains("animations/Scanner\""), html);
        }
    }

    @Test
    void anIconOfTheGalleryIsPreviewedOnTheDevice() throws Exception {
        Matrix device = Host.device();
        try (Page gallery = Page.open("/icons/ws")) {
            gallery.set(0, "content", "html", "icon_preview");
            gallery.event("icon_preview", Map.of("id", "1"));
            Matrix.Frame f = device.next(x -> x.row(2).equals("RRRRRRRR" + ".".repeat(24)), 10_000);
            assertEquals(".RR..RR." + ".".repeat(24), f.row(1)); // the heart
        }
        Host.servers.await(r -> r.body().contains("\"getIcon\"") && r.body().contains("\"ID\":\"1\""), 1_000);
    }

    @Test
    void anAnimationOfTheGalleryIsPlayedOnTheDevice() throws Exception {
        Matrix device = Host.device();
        try (Page gallery = Page.open("/animations/ws")) {
            gallery.set(0, "content", "html", "animation_preview");
            gallery.event("animation_preview", Map.of("id", "Scanner"));
            device.next(x -> x.row(3).equals("BB" + ".".repeat(30)), 10_000);
            device.next(x -> x.row(3).equals("..BB" + ".".repeat(28)), 5_000);
        }
    }
}
