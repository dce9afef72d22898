package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Map;
import lannefen.device.Matrix;
import lannefen.servers.OutsideServers.Request;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Telegram bot (premium): it polls the Bot API's stand-in, where the test queues what users write. */
class TelegramTest {
    /**
     * Replaced before every test by Host.device(); the tests read frames and brightness from it.
     */
    static Matrix device;

    @BeforeEach
    void start() throws Exception {
        device = Host.device();
        // The ChatID is empty here, so the bot starts each test without an owner chat. The first
        // test relies on that.
        Premium.on("Telegram", true, "BotToken", "123:TOKEN", "ChatID", "");
    }

    @AfterEach
    void stop() throws Exception {
        // Clearing ChatID again keeps one test's owner chat from leaking into the next.
        Premium.off("Telegram", false, "ChatID", "");
    }

    static void say(long chat, String text) {
        // A text message update: message.text plus message.chat.id.
        Host.servers.telegramUpdate(new JSONObject().put("message", new JSONObject().put("text", text)
                .put("chat", new JSONObject().put("id", chat))).toString());
    }

    static void press(long chat, String data) {
        // A keyboard button press: callback_query.data, with the chat under
        // callback_query.message.chat.id.
        Host.servers.telegramUpdate(new JSONObject().put("callback_query", new JSONObject().put("data", data)
                .put("message", new JSONObject().put("chat", new JSONObject().put("id", chat)))).toString());
    }

    /** What the bot sent to a chat (query and body of sendMessage) from request number `from` on, waiting for it. */
    static String reply(int from, long chat, String part) throws Exception {
        // The trailing "&" after the chat id keeps chats apart. For example, "chat_id=9&" is not
        // found in "chat_id=99&...". Requests before index `from` are skipped, so earlier replies
        // with the same text don't count.
        Request r = Host.servers.await(q -> Host.servers.requests().indexOf(q) >= from && q.path().equals("/bot123:TOKEN/sendMessage")
                && sent(q).contains("chat_id=" + chat + "&") && sent(q).contains(part), 15_000);
        return sent(r);
    }

    static String sent(Request r) {
        // String.valueOf turns a null query into "null", so the decoder never gets null. The body
        // comes after a newline, so `part` may sit in either one.
        return URLDecoder.decode(String.valueOf(r.query()), StandardCharsets.UTF_8) + "\n" + r.body();
    }

    static int mark() {
        return Host.servers.requests().size();
    }

    @Test
    void theFirstChatOwnsTheBotItsTextIsShownOthersAreIgnoredUntilReset() throws Exception {
        int m = mark();
        say(42, "/start");
        reply(m, 42, "Awesome to see you here!");
        // The chat that sent /start first became the owner and was stored.
        assertEquals("42", settings._get("ChatID"));
        say(42, "HI BOT");
        device.waitFor(f -> f.text().contains("HI BOT"), 15_000);
        // Chat 99 is not the owner. By the time the owner's help reply has been awaited, the
        // noneMatch check confirms that 99 got no answer at all.
        say(99, "/help");
        say(42, "?");
        assertTrue(reply(m, 42, "*/joke* - Tell a joke").contains("*/power*"));
        assertTrue(Host.servers.requests().stream().noneMatch(q -> sent(q).contains("chat_id=99&")));
        try (Page page = Page.open("/premium/ws")) {
            page.event("resetchat_click");
            // The reset is a page event; ChatID is then polled for up to 5 s until it is empty.
            Matrix.waitUntil(() -> Premium.setting("ChatID").isEmpty(), 5_000, "the chat id reset");
        }
        // With the owner reset, the next /start claims the bot, this time for chat 99.
        say(99, "/start");
        reply(m, 99, "Awesome");
        assertEquals("99", settings._get("ChatID"));
    }

    @Test
    void everyCommandAnswersAndTheKeyboardsAct() throws Exception {
        int m = mark();
        say(7, "/myip");
        reply(m, 7, "You can find me at " + functions._myip + ":" + settings._get("WebserverPort"));
        say(7, "/settings");
        assertTrue(reply(m, 7, "*BotToken* = 123:TOKEN").contains("*WebserverPort*"));
        say(7, "/matrix");
        reply(m, 7, "*IP* = " + device.ip);
        // The log is read before /log, so its last line is already written. It must then appear in
        // the reply, followed by a literal %0A.
        java.util.List<String> log = java.nio.file.Files.readAllLines(java.nio.file.Path.of("logs", logger._currentlogfile));
        say(7, "/log");
        reply(m, 7, "Collect the last 30 log lines");
        reply(m, 7, log.get(log.size() - 1) + "%0A");
        say(7, "/joke");
        reply(m, 7, "10 kinds of people");
        say(7, "/app");
        assertTrue(reply(m, 7, "Wich app do you want to show?").contains("\"callback_data\":\"goto=Time\""));
        press(7, "goto=Time");
        reply(m, 7, "Showing Time");
        say(7, "/brightness");
        assertTrue(reply(m, 7, "Wich brightness you want?").contains("brightness=40"));
        press(7, "brightness=40");
        // The pressed value has to reach the device as a brightness command before the stored
        // setting is checked.
        Matrix.waitUntil(() -> device.brightness() == 40, 15_000, "brightness 40 on the device");
        assertEquals("40", String.valueOf(settings._get("Brightness")));
        say(7, "/loop");
        assertTrue(reply(m, 7, "What do you want?").contains("loop=hold"));
        // Pressing loop=pause twice toggles the loop. The first press pauses it (Done, _apppaused
        // true); the second resumes it, which is polled for.
        press(7, "loop=pause");
        reply(m, 7, "Done");
        assertTrue(main._apppaused);
        press(7, "loop=pause");
        Matrix.waitUntil(() -> !main._apppaused, 15_000, "the loop resumed");
        say(7, "/disable");
        assertTrue(reply(m, 7, "Wich app do you want to disable?").contains("disable=Time"));
        press(7, "disable=Time");
        reply(m, 7, "disabled Time");
        say(7, "/enable");
        assertTrue(reply(m, 7, "Wich app do you want to enable?").contains("enable=Time"));
        press(7, "enable=Time");
        reply(m, 7, "enabled Time");
        say(7, "/power");
        assertTrue(reply(m, 7, "On or Off?").contains("power=false"));
        press(7, "power=false");
        // Off means brightness 0 on the device and matrix._dosleepprocess false.
        Matrix.waitUntil(() -> device.brightness() == 0 && !matrix._dosleepprocess, 15_000, "the matrix dark");
        press(7, "power=true");
        // next only accepts frames shown after this call, so an earlier HELLO frame does not
        // count.
        device.next(f -> f.text().contains("HELLO"), 15_000);
        // reboot relaunches lannefen.jar from the app folder and ends this process: both held here
        String[] relaunch = new String[1];
        // This manager permits every permission check, but it records and refuses each exec. On
        // JDK 18 and later, setSecurityManager throws unless java.security.manager=allow is set.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkPermission(Permission p, Object context) {
            }

            @Override
            public void checkExec(String cmd) {
                // The first element of the command reaches checkExec. The SecurityException keeps
                // the relaunched process from starting.
                relaunch[0] = cmd;
                throw new SecurityException("held by the test");
            }
        });
        try {
            say(7, "/reboot");
            reply(m, 7, "Roger! See you soon");
            Matrix.waitUntil(() -> relaunch[0] != null, 15_000, "the relaunch");
        } finally {
            // Removed in finally, so later tests run without the manager even if the wait fails.
            System.setSecurityManager(null);
        }
        // The command is the program path, here the java launcher.
        assertTrue(relaunch[0].endsWith("java"), relaunch[0]);
    }
}
