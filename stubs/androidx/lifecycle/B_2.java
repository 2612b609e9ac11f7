// Stand-in for the lifecycle library's mediator source, under the short name that DispatchTask uses:
// the source live data and the observer that it feeds.
package androidx.lifecycle;

public final class B_2
{
    public final C_2 a;
    public final Object b;

    public B_2(final C_2 a, final Object b) {
        this.a = a;
        this.b = b;
    }
}
