/*
 * Holds captured image bytes; close() drops the array, so a finished save releases it once.
 */
package app.tasks;

public final class CapturedImage implements AutoCloseable
{
    public byte[] data;

    public CapturedImage(final byte[] data) {
        this.data = data;
    }

    @Override
    public final void close() {
        this.data = null;
    }
}
