/*
 * Gives CompletableFuture set and setException names; each returns false if the future was already
 * completed or cancelled, since only the first completion counts.
 */
package concurrent;

import java.util.concurrent.CompletableFuture;

public class ResultFuture extends CompletableFuture
{
    public final boolean set(final Object value) {
        return complete(value);
    }

    public final boolean setException(final Throwable failure) {
        return completeExceptionally(failure);
    }
}
