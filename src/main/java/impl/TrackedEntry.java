/*
 * An empty entry type placed in a session's pending set.
 */
package impl;

public class TrackedEntry
{
}
