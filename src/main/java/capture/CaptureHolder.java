/*
 * Wraps one CaptureRequest so it can be passed on as a single target.
 */
package capture;

public final class CaptureHolder
{
    public final CaptureRequest request;

    public CaptureHolder(final CaptureRequest request) {
        this.request = request;
    }
}
