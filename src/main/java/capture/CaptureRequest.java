/*
 * State of one capture: the dispatcher for its results, an abort flag, a future for the capture
 * itself, and a one-shot completion flag.
 */
package capture;

import checks.Preconditions;
import concurrent.CancellableFuture;

public final class CaptureRequest
{
    public boolean aborted;
    // Its delegate is done once the image is captured.
    public final CancellableFuture captureFuture = new CancellableFuture();
    public final CallbackDispatcher dispatcher;
    private boolean complete;

    public CaptureRequest(final CallbackDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final void markComplete() {
        // A second call throws, so a request can finish at most once.
        Preconditions.checkState("The request is already complete", !this.complete);
        this.complete = true;
    }
}
