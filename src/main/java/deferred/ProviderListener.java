/*
 * Told once a ValueFuture provider has been supplied.
 */
package deferred;

import inject.ValueFuture;

public interface ProviderListener
{
    void onProvided(ValueFuture provider);
}
