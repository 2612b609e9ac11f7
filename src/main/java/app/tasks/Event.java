/*
 * An empty event type that the dispatch test queues into an EventSink.
 */
package app.tasks;

public class Event
{
}
