package de.lannefen;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Runs host code on the host's main loop, where its static modules run, as the host's own events do. */
final class MainLoop {
    interface Code {
        void run() throws Exception;
    }

    private MainLoop() {
    }

    /**
     * Wrapped as a Callable, so completion and checked exceptions both go through call.
     */
    static void run(Code code) throws Exception {
        call(() -> {
            code.run();
            return null;
        });
    }

    /** Runs the code and returns its result. */
    static <T> T call(Callable<T> code) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        main.ba.post(() -> {
            try {
                done.complete(code.call());
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        // The 20 s bound fails the caller with a timeout when the loop is blocked.
        return done.get(20, TimeUnit.SECONDS);
    }
}
