/*
 * Throws IllegalStateException unless called on the thread that owns the main Looper.
 */
package threads;

import android.os.Looper;

import checks.Preconditions;

public final class ThreadChecker
{
    public static void checkMainThread() {
        Preconditions.checkState("Not on the main thread", Looper.getMainLooper().getThread() == Thread.currentThread());
    }
}
