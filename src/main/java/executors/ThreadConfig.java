/*
 * Settings applied to a thread before running work there: a Process priority and a StrictMode
 * policy.
 */
package executors;

import android.os.StrictMode;

public final class ThreadConfig
{
    public final int priority;
    // May be null: the thread keeps its own policy.
    public final StrictMode.ThreadPolicy policy;

    public ThreadConfig(final int priority, final StrictMode.ThreadPolicy policy) {
        this.priority = priority;
        this.policy = policy;
    }
}
