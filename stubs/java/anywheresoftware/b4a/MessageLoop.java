// Replacement for the B4J runtime's message loop (own code, written from the host's callers).
package anywheresoftware.b4a;

import java.util.ArrayList;
import java.util.PriorityQueue;

/**
 * A queue of runnables executed one after the other by the thread that calls {@link #run()}.
 * One loop per thread; the main thread's loop ({@link #main()}) serves all static modules.
 * post/postDelayed/quit are thread-safe.
 */
public final class MessageLoop {
    private static final MessageLoop MAIN = new MessageLoop("main");
    private static final ThreadLocal<MessageLoop> CURRENT = new ThreadLocal<>();

    private static final class Task implements Comparable<Task> {
        final long due;
        final long seq;
        final Runnable r;

        Task(long due, long seq, Runnable r) {
            this.due = due;
            this.seq = seq;
            this.r = r;
        }

        @Override
        public int compareTo(Task o) {
            if (due != o.due) {
                return due < o.due ? -1 : 1;
            }
            return Long.compare(seq, o.seq);
        }
    }

    private final String name;
    private final PriorityQueue<Task> queue = new PriorityQueue<>();
    private long seq;
    private int quitRequests;
    private int runDepth;
    private boolean ended;
    private volatile Thread thread;

    private MessageLoop(String name) {
        this.name = name;
    }

    /** The main thread's loop (a singleton used by the static modules). */
    public static MessageLoop main() {
        return MAIN;
    }

    /** The loop of the current thread, created and attached if it has none. */
    public static MessageLoop forCurrentThread() {
        MessageLoop l = CURRENT.get();
        if (l == null) {
            l = new MessageLoop(Thread.currentThread().getName());
            l.thread = Thread.currentThread();
            CURRENT.set(l);
        }
        return l;
    }

    /** The loop attached to the current thread, or null. */
    public static MessageLoop currentOrNull() {
        return CURRENT.get();
    }

    /** Detaches the current thread's loop (e.g. when a pooled thread finishes its work). */
    public static void detachCurrentThread() {
        CURRENT.remove();
    }

    /**
     * Detaches and ends the current thread's loop for good (its thread's work is done): its pending
     * tasks and all later posts to it go to the main loop.
     */
    public static void endCurrentThread() {
        MessageLoop l = CURRENT.get();
        CURRENT.remove();
        if (l == null || l == MAIN) {
            return;
        }
        ArrayList<Task> moved;
        synchronized (l) {
            l.ended = true;
            moved = new ArrayList<>(l.queue);
            l.queue.clear();
        }
        long now = System.nanoTime() / 1_000_000L;
        for (Task t : moved) {
            MAIN.postDelayed(t.r, t.due - now);
        }
    }

    /** The thread running (or last attached to) this loop; null if none yet. */
    public Thread getThread() {
        return thread;
    }

    /** True when called from the thread that runs this loop. */
    public boolean isCurrentThread() {
        return thread == Thread.currentThread();
    }

    /** True while some thread is inside {@link #run()}. */
    public synchronized boolean isRunning() {
        return runDepth > 0;
    }

    public void post(Runnable r) {
        postDelayed(r, 0);
    }

    public void postDelayed(Runnable r, long ms) {
        synchronized (this) {
            if (!ended) {
                long due = System.nanoTime() / 1_000_000L + Math.max(0, ms);
                queue.add(new Task(due, seq++, r));
                notifyAll();
                return;
            }
        }
        MAIN.postDelayed(r, ms);
    }

    /** Makes the innermost running {@link #run()} return after the current task. */
    public synchronized void quit() {
        quitRequests++;
        notifyAll();
    }

    /** Runs tasks on the calling thread until {@link #quit()}. */
    public void run() {
        synchronized (this) {
            thread = Thread.currentThread();
            runDepth++;
        }
        MessageLoop previous = CURRENT.get();
        CURRENT.set(this);
        try {
            while (true) {
                Task t;
                synchronized (this) {
                    while (true) {
                        if (quitRequests > 0) {
                            quitRequests--;
                            return;
                        }
                        Task head = queue.peek();
                        long now = System.nanoTime() / 1_000_000L;
                        if (head != null && head.due <= now) {
                            t = queue.poll();
                            break;
                        }
                        try {
                            if (head == null) {
                                wait();
                            } else {
                                wait(Math.max(1, head.due - now));
                            }
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }
                try {
                    t.r.run();
                } catch (Throwable e) {
                    System.err.println("Error in message loop " + name + ":");
                    e.printStackTrace();
                }
            }
        } finally {
            synchronized (this) {
                runDepth--;
            }
            if (previous == null) {
                if (this != MAIN) {
                    CURRENT.set(this);
                } else {
                    CURRENT.remove();
                }
            } else {
                CURRENT.set(previous);
            }
        }
    }

    @Override
    public String toString() {
        return "MessageLoop[" + name + "]";
    }
}
