/*
 * One node of ArchMap's doubly linked chain; key and value are fixed, while callers relink next
 * and previous.
 */
package collections;

public final class MapEntry
{
    public final Object key;
    public final Object value;
    public MapEntry next;
    public MapEntry previous;

    public MapEntry(final Object key, final Object value) {
        this.key = key;
        this.value = value;
    }
}
