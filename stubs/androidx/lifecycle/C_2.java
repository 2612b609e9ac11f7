// Stand-in for the lifecycle library's live data, under the short name that DispatchTask uses: only
// the members that DispatchTask calls.
package androidx.lifecycle;

import java.util.HashSet;
import java.util.Set;

public class C_2
{
    public Object value;
    public final Set observers = new HashSet();

    // The current value, or null before one is set.
    public final Object d() {
        return this.value;
    }

    // Subscribes an observer.
    public final void f(final Object observer) {
        // No main-thread check is made here, unlike LiveData, which throws when observers are
        // added or removed off it.
        this.observers.add(observer);
    }

    // Unsubscribes an observer.
    public final void j(final Object observer) {
        this.observers.remove(observer);
    }
}
