/*
 * Tracks capture requests not yet finished, in an ArrayList that does no locking.
 */
package capture;

import java.util.ArrayList;
import java.util.List;

public final class CaptureManager
{
    public final List incompleteRequests = new ArrayList();
}
