/*
 * A task with no result and no checked exceptions.
 */
package tasks;

public interface RunnableTask
{
    void run();
}
