/*
 * Accepts events one at a time; the dispatch test backs it with a list's add.
 */
package app.tasks;

public interface EventSink
{
    void enqueue(Event event);
}
