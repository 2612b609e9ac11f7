/*
 * Static helpers that forward a success value or an error to a ResultListener on the caller's
 * thread, with no queueing.
 */
package bridge;

public final class ResultDispatcher
{
    public static void dispatchSuccess(final Object value, final ResultListener listener) {
        listener.onSuccess(value);
    }

    public static void dispatchError(final Exception error, final ResultListener listener) {
        listener.onError(error);
    }
}
