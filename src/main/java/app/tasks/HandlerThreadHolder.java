/*
 * Pairs a HandlerThread with the Executor tied to it so both can be stopped together; the dispatch
 * test also passes both as null and expects that to succeed.
 */
package app.tasks;

import android.os.HandlerThread;

import java.util.concurrent.Executor;

public final class HandlerThreadHolder
{
    public final HandlerThread thread;
    public final Executor executor;

    public HandlerThreadHolder(final HandlerThread thread, final Executor executor) {
        this.thread = thread;
        this.executor = executor;
    }
}
