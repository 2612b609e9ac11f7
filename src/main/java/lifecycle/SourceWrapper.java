/*
 * Pairs an integer kind with a MediatorLiveData target, both fixed at construction.
 */
package lifecycle;

public final class SourceWrapper
{
    public final int kind;
    public final MediatorLiveData target;

    public SourceWrapper(final int kind, final MediatorLiveData target) {
        this.kind = kind;
        this.target = target;
    }
}
