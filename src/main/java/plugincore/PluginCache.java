/*
 * One process-wide raw HashMap; HashMap has no locking, so concurrent callers must synchronize.
 */
package plugincore;

import java.util.HashMap;

public final class PluginCache
{
    public static final HashMap entries = new HashMap();
}
