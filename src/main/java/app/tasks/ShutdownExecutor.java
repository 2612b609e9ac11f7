/*
 * Forwards every task straight to the wrapped ExecutorService and adds no queueing of its own; the
 * service stays reachable through the public field so it can be shut down later.
 */
package app.tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ShutdownExecutor implements Executor
{
    public final Object lock = new Object();
    public final ExecutorService executor;

    public ShutdownExecutor(final ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public final void execute(final Runnable task) {
        this.executor.execute(task);
    }
}
