/*
 * Holds an integer kind and an untyped target, both fixed at construction.
 */
package observers;

public final class Observer
{
    public final int kind;
    public final Object target;

    public Observer(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }
}
