/*
 * Holds one ValueFuture; the dispatch test expects installing it to notify listener, clear it, and
 * reject a second install.
 */
package components;

import deferred.ProviderListener;
import inject.ValueFuture;

public final class SingleProvider
{
    // The delegate until a provider is installed; it gives null.
    public static final ValueFuture EMPTY = () -> null;

    public ValueFuture delegate = EMPTY;
    public ProviderListener listener;

    public SingleProvider(final ProviderListener listener) {
        this.listener = listener;
    }
}
