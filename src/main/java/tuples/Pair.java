/*
 * Two untyped final slots that may hold null; the caller decides what each means.
 */
package tuples;

public final class Pair
{
    public final Object first;
    public final Object second;

    public Pair(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }
}
