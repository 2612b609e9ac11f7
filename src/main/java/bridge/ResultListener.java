/*
 * Receives one outcome of an operation: a value on success or an exception.
 */
package bridge;

public interface ResultListener
{
    void onSuccess(Object value);

    void onError(Exception error);
}
