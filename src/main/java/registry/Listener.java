/*
 * An empty marker interface for anything a ListenerRegistry stores.
 */
package registry;

public interface Listener
{
}
