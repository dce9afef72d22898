/*
 * Checks the two ways the host plays audio with ffplay. One is the basics player command given a
 * file path; the other is a notification's tts text, which the host speaks into tts.wav in the
 * temp directory and then plays. playing() looks for a live ffplay among this JVM's descendant
 * processes with the source as an argument, so only players started beneath this process count.
 * shows() turns a device timeout into false so that a refused notification can be sent again.
 */
package de.lannefen;

import static de.lannefen.Host.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import lannefen.device.Matrix;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SoundTest {
    @BeforeAll
    static void device() throws Exception {
        Host.device();
    }

    /** Whether the host runs ffplay on this source. */
    static boolean playing(String source) {
        // A process is counted only when it is alive, its command ends in ffplay and one argument
        // equals the source exactly.
        return ProcessHandle.current().descendants().anyMatch(p -> p.isAlive()
                && p.info().command().orElse("").endsWith("ffplay")
                && Arrays.asList(p.info().arguments().orElse(new String[0])).contains(source));
    }

    static boolean shows(Matrix device, String text) {
        try {
            // next() throws AssertionError after 3 s without a match; that is caught and returned
            // as false.
            device.next(f -> f.text().contains(text), 3_000);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    @Test
    void theBasicsPlayerPlaysASourceUntilStopped() throws Exception {
        // 20 s of silence, 8 kHz mono 8 bit
        Path wav = Path.of("silence.wav").toAbsolutePath();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // 8000 one-byte samples per second for 20 s gives n = 160000 data bytes.
        int n = 8000 * 20;
        // A 44-byte little-endian RIFF header: size 36 + n, a 16-byte fmt chunk with PCM format 1,
        // one channel, 8000 Hz, 8000 bytes per second, block align 1, 8 bits, then the data chunk
        // of n bytes.
        b.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + n)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n).array());
        byte[] silence = new byte[n];
        // Unsigned 8-bit PCM is centred on 128, so filling with 128 is silence.
        Arrays.fill(silence, (byte) 128);
        b.write(silence);
        Files.write(wav, b.toByteArray());
        assertTrue(post("/api/v3/basics", "{\"player\":\"" + wav + "\"}").contains("true"));
        // The file is 20 s long, so ffplay is still running when it is looked for, and only the
        // stop command ends it.
        Matrix.waitUntil(() -> playing(wav.toString()), 10_000, "ffplay plays the file");
        assertTrue(post("/api/v3/basics", "{\"player\":\"stop\"}").contains("true"));
        Matrix.waitUntil(() -> !playing(wav.toString()), 10_000, "the player stops");
    }

    @Test
    void aNotificationsTtsIsSpokenIntoAFileThePlayerPlays() throws Exception {
        Path wav = Path.of(System.getProperty("java.io.tmpdir"), "tts.wav");
        // One second of slack allows for timestamp granularity in the age check of tts.wav below.
        long before = System.currentTimeMillis() - 1000;
        // a forced notification is refused while the matrix is busy: sent again until it shows
        Matrix device = Host.device();
        long end = System.currentTimeMillis() + 30_000;
        // Resent until HI shows or 30 s pass, each try waiting up to 3 s for the device.
        do {
            post("/api/v3/notify", "{\"force\":true,\"data\":\"Hi\",\"tts\":\"Hallo Welt\"}");
        } while (!shows(device, "HI") && System.currentTimeMillis() < end);
        Matrix.waitUntil(() -> playing(wav.toString()), 20_000, "ffplay plays the spoken text");
        // The file must be newly written and begin with the RIFF header of a WAV file.
        assertTrue(Files.getLastModifiedTime(wav).toMillis() >= before);
        assertEquals("RIFF", new String(Files.readAllBytes(wav), 0, 4));
        post("/api/v3/basics", "{\"player\":\"stop\"}");
    }
}
