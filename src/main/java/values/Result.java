/*
 * An empty result type returned by a FutureTask in the dispatch test.
 */
package values;

public class Result
{
}
