// Replacement for the jShell library's Shell (own code, written from the host's callers): runs a process with ProcessBuilder.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command with its arguments (no shell in between). Run raises
 * {@code <prefix>_processcompleted(boolean success, int exitCode, String stdout, String stderr)} on the BA
 * passed to Run. success is false when the process cannot start or the timeout expires (it is then killed).
 */
public class Shell {
    private String eventName;
    private final java.util.List<String> command = new ArrayList<>();
    private File workingDirectory;
    private volatile Process process;

    /** args may be an uninitialized List (no arguments). */
    public void Initialize(String eventName, String executable, List args) {
        this.eventName = eventName.toLowerCase();
        command.clear();
        command.add(executable);
        java.util.List<Object> a = args == null ? null : args.getObjectOrNull();
        if (a != null)
            for (Object o : a)
                command.add(String.valueOf(o));
        workingDirectory = null;
    }

    public void setWorkingDirectory(String dir) {
        workingDirectory = new File(dir);
    }

    /** Starts the process on a background thread; timeoutMs <= 0 means no timeout. */
    public void Run(final BA ba, final long timeoutMs) {
        final java.util.List<String> cmd = new ArrayList<>(command);
        final File dir = workingDirectory;
        final String ev = eventName + "_processcompleted";
        Thread t = new Thread(() -> {
            boolean success = false;
            int exitCode = -1;
            String out = "", err = "";
            Exception error = null;
            try {
                ProcessBuilder pb = new ProcessBuilder(cmd);
                if (dir != null)
                    pb.directory(dir);
                Process p = pb.start();
                process = p;
                p.getOutputStream().close();
                Collector so = new Collector(p.getInputStream()), se = new Collector(p.getErrorStream());
                boolean finished;
                if (timeoutMs > 0) {
                    finished = p.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
                    if (!finished)
                        p.destroyForcibly().waitFor(2, TimeUnit.SECONDS);
                } else {
                    p.waitFor();
                    finished = true;
                }
                out = so.text();
                err = se.text();
                if (finished) {
                    success = true;
                    exitCode = p.exitValue();
                } else {
                    err = err + (err.isEmpty() ? "" : "\n") + "Timeout: process killed after " + timeoutMs + " ms";
                }
            } catch (Exception e) {
                error = e;
                err = String.valueOf(e.getMessage());
            }
            final boolean s = success;
            final int code = exitCode;
            final String o = out, e2 = err;
            final Exception x = error;
            ba.post(() -> {
                if (x != null)
                    ba.setLastException(x);
                ba.raiseEvent2(this, false, ev, false, s, code, o, e2);
            });
        }, "Shell " + cmd.get(0));
        t.setDaemon(true);
        t.start();
    }

    /** Ends the process that Run started, if it still runs (its processcompleted event follows). */
    public void KillProcess() {
        Process p = process;
        if (p != null)
            p.destroy();
    }

    /** Reads a process stream to the end on its own thread. */
    private static final class Collector extends Thread {
        private final InputStream in;
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        Collector(InputStream in) {
            this.in = in;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] b = new byte[8192];
            try {
                int n;
                while ((n = in.read(b)) > 0)
                    buf.write(b, 0, n);
            } catch (IOException e) {
                // process ended
            }
        }

        String text() throws InterruptedException {
            join(2000);
            // Output is always decoded as UTF-8 in this stub, whereas jShell's Shell has an
            // Encoding setting for its streams.
            return buf.toString(StandardCharsets.UTF_8);
        }
    }
}
