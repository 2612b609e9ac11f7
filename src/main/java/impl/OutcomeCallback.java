/*
 * Receives one outcome: a value on success or the Throwable on failure.
 */
package impl;

public interface OutcomeCallback
{
    void onSuccess(Object value);

    void onFailure(Throwable failure);
}
