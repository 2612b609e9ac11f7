/*
 * Accepts a single value; the dispatch test backs it with a list's add.
 */
package impl;

public interface ResultCallback
{
    void accept(Object value);
}
