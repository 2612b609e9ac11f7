/*
 * An empty class that the dispatch test passes through to a result callback.
 */
package app.tasks;

public class ResultHolder
{
}
