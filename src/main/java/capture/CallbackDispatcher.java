/*
 * Bundles the executor that delivers results with the callback pair; both are stored as given, and
 * ImageSaveTask casts the pair's slots to find its file and listener.
 */
package capture;

import java.util.concurrent.Executor;

import tuples.Pair;

/**
 * Where a capture's results go: callbacks.first is the File to save to, callbacks.second the
 * ResultListener; callbacks may be null.
 */
public final class CallbackDispatcher
{
    public final Executor executor;
    public final Pair callbacks;

    public CallbackDispatcher(final Executor executor, final Pair callbacks) {
        this.executor = executor;
        this.callbacks = callbacks;
    }
}
