/*
 * Throws IllegalStateException with the given message whenever a required condition is false.
 */
package checks;

public final class Preconditions
{
    public static void checkState(final String message, final boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
