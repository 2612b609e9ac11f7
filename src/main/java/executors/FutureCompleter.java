/*
 * A ResultFuture subtype that scheduled work completes with its result.
 */
package executors;

import concurrent.ResultFuture;

public class FutureCompleter extends ResultFuture
{
}
