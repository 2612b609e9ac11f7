/*
 * Sends an error-level line to the Android log under the given tag.
 */
package logging;

import android.util.Log;

public final class Logger
{
    public static void error(final String tag, final String message) {
        Log.e(tag, message);
    }
}
