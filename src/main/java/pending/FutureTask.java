/*
 * A plain java.util.concurrent.FutureTask subclass that runs a Callable once.
 */
package pending;

import java.util.concurrent.Callable;

public class FutureTask extends java.util.concurrent.FutureTask
{
    public FutureTask(final Callable callable) {
        super(callable);
    }
}
