/*
 * Receives one outcome of a platform channel call: a result or an exception.
 */
package channel;

public interface MethodChannelResult
{
    void success(Object result);

    void error(Exception error);
}
