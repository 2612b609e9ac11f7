/*
 * A checked capture failure carrying only a message, reported to a capture's listener.
 */
package app.tasks;

public final class ImageCaptureException extends Exception
{
    public ImageCaptureException(final String message) {
        super(message);
    }
}
