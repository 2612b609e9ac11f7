/*
 * Links an Observer with a flag that starts true; the dispatch test expects values to reach the
 * observer only while active stays true.
 */
package impl;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ObserverRegistration
{
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final Observer observer;

    public ObserverRegistration(final Observer observer) {
        this.observer = observer;
    }

    public interface Observer
    {
        void onChanged(Value value);
    }
}
