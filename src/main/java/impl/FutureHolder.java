/*
 * Wraps a ValueWrapper so a finished value can be handed on as one target.
 */
package impl;

public final class FutureHolder
{
    public final ValueWrapper source;

    public FutureHolder(final ValueWrapper source) {
        this.source = source;
    }
}
