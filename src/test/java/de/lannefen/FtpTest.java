package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FtpTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @Test
    void theFtpSettingsServeTheAppFolderToAnFtpClient() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        int ftpPort = port;
        MainLoop.run(() -> {
            settings._put("FtpActive", true);
            settings._put("FtpPort", ftpPort);
            settings._put("FtpPass", "secret");
            ftp._init();
        });
        try (Socket control = new Socket("127.0.0.1", port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new java.io.OutputStreamWriter(control.getOutputStream(), StandardCharsets.US_ASCII);
            assertTrue(reply(in, out, null).startsWith("220"));
            reply(in, out, "USER lannefen");
            assertTrue(reply(in, out, "PASS wrong").startsWith("530"), "FtpPass is asked for");
            reply(in, out, "USER lannefen");
            assertTrue(reply(in, out, "PASS secret").startsWith("230"));
            reply(in, out, "TYPE I");
            String[] p = reply(in, out, "PASV").replaceAll(".*\\((.*)\\).*", "$1").split(",");
            try (Socket data = new Socket("127.0.0.1", Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]))) {
                assertTrue(reply(in, out, "RETR config/settings.json").startsWith("150"));
                String fetched = new String(data.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                assertEquals(Files.readString(Path.of("config", "settings.json")), fetched);
            }
            assertTrue(reply(in, out, null).startsWith("226"));
        }
        MainLoop.run(ftp::_stop);
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", ftpPort).close());
    }

    /** Sends the command (if any) and returns the server's final reply line. */
    private static String reply(BufferedReader in, Writer out, String command) throws Exception {
        if (command != null) {
            out.write(command + "\r\n");
            out.flush();
        }
        String line;
        do {
            line = in.readLine();
        } while (line != null && !line.matches("\\d{3} .*"));
        return String.valueOf(line);
    }
}
