/*
 * Holds a capture session's pending entries and the completer that the dispatch test expects to
 * finish once the last entry is removed.
 */
package capture;

import java.util.HashSet;
import java.util.concurrent.Future;

import concurrent.Completer;

public final class CaptureSession
{
    public final Object lock = new Object();
    public final HashSet pendingEntries = new HashSet();
    public Completer completer;
    // The future that completer completes.
    public Future closeFuture;
}
