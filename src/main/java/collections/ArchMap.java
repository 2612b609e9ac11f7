/*
 * Fields are public and kept by callers; nothing here updates size or the links.
 */
package collections;

/**
 * A linked map of MapEntry from start to end, in the order the entries were added.
 */
public final class ArchMap
{
    public MapEntry start;
    public MapEntry end;
    public int size;

    /**
     * Linear scan by equals from start; returns null when the key is absent or the map is empty.
     */
    public final MapEntry get(final Object key) {
        MapEntry entry = this.start;
        while (entry != null && !entry.key.equals(key)) {
            entry = entry.next;
        }
        return entry;
    }
}
