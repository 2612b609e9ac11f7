/*
 * Wraps a C_2 instance so the dispatch test can hand it over as one target.
 */
package app.tasks;

import androidx.lifecycle.C_2;

public final class LiveDataHolder
{
    public final C_2 liveData;

    public LiveDataHolder(final C_2 liveData) {
        this.liveData = liveData;
    }
}
