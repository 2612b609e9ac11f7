/*
 * Supplies one Object on demand; SingleProvider's default supplier returns null.
 */
package inject;

public interface ValueFuture
{
    Object get();
}
