/*
 * Carries one Value, fixed at construction, to whoever reads it.
 */
package impl;

public final class ValueWrapper
{
    public final Value value;

    public ValueWrapper(final Value value) {
        this.value = value;
    }
}
