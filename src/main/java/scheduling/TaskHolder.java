/*
 * Wraps the ResultFuture that receives a scheduled Callable's result or exception.
 */
package scheduling;

import concurrent.ResultFuture;

public final class TaskHolder
{
    public final ResultFuture future;

    public TaskHolder(final ResultFuture future) {
        this.future = future;
    }
}
