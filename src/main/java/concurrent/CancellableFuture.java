/*
 * Exposes only cancellation of its ResultFuture; CompletableFuture ignores the interrupt flag.
 */
package concurrent;

public final class CancellableFuture
{
    public final ResultFuture delegate = new ResultFuture();

    public final boolean cancel(final boolean mayInterruptIfRunning) {
        return this.delegate.cancel(mayInterruptIfRunning);
    }
}
