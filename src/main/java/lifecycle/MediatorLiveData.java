/*
 * Keeps added sources in insertion order, plus an active count that decides whether a new source
 * is observed at once.
 */
package lifecycle;

import collections.ArchMap;

public final class MediatorLiveData
{
    // Each source live data, keyed to its B_2 plug.
    public final ArchMap sources = new ArchMap();
    public int activeCount;
}
