/*
 * Both counters are static and shared by every instance in the process; AtomicInteger lets
 * constructors on different threads count without a lock.
 */
package impl;

import android.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A surface that counts itself in USED_COUNT and TOTAL_COUNT when made; terminationFuture finishes
 * when it terminates.
 */
public final class SurfaceRef
{
    public static final AtomicInteger USED_COUNT = new AtomicInteger();
    public static final AtomicInteger TOTAL_COUNT = new AtomicInteger();

    public final Future terminationFuture;
    public final Object lock = new Object();
    public boolean closed;
    public int useCount;

    public SurfaceRef(final Future terminationFuture) {
        this.terminationFuture = terminationFuture;
        USED_COUNT.incrementAndGet();
        TOTAL_COUNT.incrementAndGet();
    }

    /**
     * Logs at debug level under "DeferrableSurface" using the counts passed in, not the live
     * counters: logCounts(1, 3, "x") writes "x (used: 1, total: 3)".
     */
    public final void logCounts(final int used, final int total, final String message) {
        Log.d("DeferrableSurface", message + " (used: " + used + ", total: " + total + ")");
    }
}
