package de.lannefen;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Runs host code on the host's main loop, where its static modules run, as the host's own events do. */
final class MainLoop {
    interface Code {
        void run() throws Exception;
    }

    private MainLoop() {
    }

    static void run(Code code) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        main.ba.post(() -> {
            try {
                code.run();
                done.complete(null);
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        done.get(20, TimeUnit.SECONDS);
    }
}
