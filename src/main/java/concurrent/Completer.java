/*
 * A ResultFuture subtype that callers complete by hand.
 */
package concurrent;

public class Completer extends ResultFuture
{
}
