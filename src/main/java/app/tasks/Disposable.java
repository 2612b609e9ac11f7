/*
 * A single cleanup callback; the dispatch test calls dispose on a target and on an argument.
 */
package app.tasks;

public interface Disposable
{
    void dispose();
}
