/*
 * An empty value type passed between futures, observers and callbacks.
 */
package impl;

public class Value
{
}
