// Replacement for the jAWTRobot library's JVM and relaunch members (own code, written from the host's callers).
package butt.droid.awtRobot;

import anywheresoftware.b4a.objects.streams.File;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** JVM memory, CPU and version figures, and a self-relaunch. */
public class AWTRobot {
    public long JVMMemoryFree() {
        return Runtime.getRuntime().freeMemory();
    }

    public long JVMMemoryHeapAllocated() {
        return Runtime.getRuntime().totalMemory();
    }

    public long JVMMemoryHeapUsed() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /** This process's recent CPU load, 0 to 1 (0 if the JVM does not report it). */
    public double JVMProcessCPULoad() {
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            double load = ((com.sun.management.OperatingSystemMXBean) os).getProcessCpuLoad();
            return load < 0 ? 0 : load;
        }
        return 0;
    }

    public String JVMJavaVersion() {
        return System.getProperty("java.version");
    }

    public void JVMGarbageCollectionRequest() {
        System.gc();
    }

    /**
     * Starts {@code java <this JVM's options> -jar <DirApp>/<jarName> <args>} (args split on whitespace) in
     * DirApp and exits this process.
     */
    public void relaunchSelf(String jarName, String args) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        for (String opt : ManagementFactory.getRuntimeMXBean().getInputArguments())
            if (!opt.startsWith("-agentlib:jdwp") && !opt.startsWith("-Xrunjdwp"))
                cmd.add(opt);
        cmd.add("-jar");
        cmd.add(new java.io.File(File.getDirApp(), jarName).getPath());
        if (args != null && !args.trim().isEmpty())
            for (String a : args.trim().split("\\s+"))
                cmd.add(a);
        new ProcessBuilder(cmd).directory(new java.io.File(File.getDirApp())).inheritIO().start();
        System.exit(0);
    }
}
