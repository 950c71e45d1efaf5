package dev.mivanor.floatingpanels;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * Dev-only perf/alloc scopes. Enabled only when the floatingpanels.devbridge
 * system property is set; otherwise start/stop do nothing. Plain static
 * arrays — {@link #report} reads and resets them. bytes[] is per-thread
 * allocation read through com.sun.management.ThreadMXBean when available.
 */
final class Perf {
    /**
     * Read once at class load; setting the property later has no effect.
     */
    static final boolean ON = System.getProperty("floatingpanels.devbridge") != null;

    static final String[] NAMES = {"layout", "anim", "gpuPrep", "geom", "submit", "hudStyle", "extract"};
    /**
     * These indices must stay in step with the order of NAMES.
     */
    static final int LAYOUT = 0, ANIM = 1, GPUPREP = 2, GEOM = 3, SUBMIT = 4, HUD = 5, EXTRACT = 6;
    static final long[] ns = new long[NAMES.length];
    static final long[] bytes = new long[NAMES.length];
    private static final long[] t0 = new long[NAMES.length], b0 = new long[NAMES.length];
    private static final boolean[] running = new boolean[NAMES.length];

    // Holder class, so ManagementFactory is only touched once profiling is on.
    private static final class Mx {
        static final ThreadMXBean BEAN = ManagementFactory.getThreadMXBean();

        static long allocated() {
            // Other JVMs report 0, so bytes stays 0 there.
            return BEAN instanceof com.sun.management.ThreadMXBean sun ? sun.getCurrentThreadAllocatedBytes() : 0;
        }
    }

    static void start(int i) {
        if (!ON) return;
        t0[i] = System.nanoTime();
        b0[i] = Mx.allocated();
        running[i] = true;
    }
    static void stop(int i) {
        // A stop without a matching start is ignored. A second start on the same index restarts
        // its timing.
        if (!ON || !running[i]) return;
        running[i] = false;
        ns[i] += System.nanoTime() - t0[i];
        bytes[i] += Mx.allocated() - b0[i];
    }

    /** Flat name=value pairs (per-frame averages over `frames`), resetting as it reads. */
    static String report(int frames) {
        StringBuilder sb = new StringBuilder();
        // A frames value of zero or less counts as 1, so division never fails.
        int n = Math.max(1, frames);
        for (int i = 0; i < NAMES.length; i++) {
            // Integer division truncates. For example, 2,500,000 ns over 2 frames reports 1250.
            sb.append(' ').append(NAMES[i]).append("Us=").append(ns[i] / n / 1000)
                    .append(' ').append(NAMES[i]).append("B=").append(bytes[i] / n);
            ns[i] = 0; bytes[i] = 0;
        }
        return sb.toString();
    }
}
