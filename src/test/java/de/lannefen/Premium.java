package de.lannefen;

import anywheresoftware.b4a.MessageLoop;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The premium state of the tests of premium jobs, set here as the licence gate never opens (its servers' stand-in
 * refuses every key); the switches are the host's own (functions._dopremiumstuff), run on its main loop.
 */
final class Premium {
    private Premium() {
    }

    /** Runs host code on the host's main loop, as its timers and events do, and returns its result. */
    static <T> T onHost(Callable<T> call) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        MessageLoop.main().post(() -> {
            try {
                done.complete(call.call());
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        return done.get(15, TimeUnit.SECONDS);
    }

    /** Stores the settings (name, value, ...), then switches the premium jobs as the settings say, with premium on. */
    static void on(Object... settingsKv) throws Exception {
        set(settingsKv);
        functions._ispremium = true;
        onHost(functions::_dopremiumstuff);
    }

    /** Stores the settings, then premium off: every premium job stopped. */
    static void off(Object... settingsKv) throws Exception {
        set(settingsKv);
        functions._ispremium = false;
        onHost(functions::_dopremiumstuff);
    }

    /** A setting as text. */
    static String setting(String name) {
        return String.valueOf(settings._kvs.Get(name));
    }

    static void set(Object... kv) throws Exception {
        onHost(() -> {
            for (int i = 0; i < kv.length; i += 2)
                settings._put((String) kv[i], kv[i + 1]);
            return settings._save();
        });
    }
}
