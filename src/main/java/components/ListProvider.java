/*
 * Collects providers until values exists; after that the dispatch test expects each provider's
 * result to go into values instead.
 */
package components;

import java.util.HashSet;
import java.util.Set;

public final class ListProvider
{
    // Providers queued until the values are resolved.
    public final Set providers = new HashSet();
    // Null until the values are resolved.
    public Set values;
}
