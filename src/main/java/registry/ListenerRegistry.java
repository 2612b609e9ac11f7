/*
 * Keeps registered listeners in insertion order in an ArrayList with no locking.
 */
package registry;

import java.util.ArrayList;
import java.util.List;

public final class ListenerRegistry
{
    public final List listeners = new ArrayList();
}
