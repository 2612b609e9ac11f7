/*
 * An empty class whose instances the dispatch test passes through to a result callback.
 */
package app.tasks;

public class CallbackTarget
{
}
