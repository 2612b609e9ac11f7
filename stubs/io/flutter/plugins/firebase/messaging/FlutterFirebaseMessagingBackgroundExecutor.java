// Stand-in for the messaging plug-in's background executor, whose Dart side is a host not rebuilt
// here: it only keeps each intent handed to it and releases the latch.
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class FlutterFirebaseMessagingBackgroundExecutor
{
    public final List intents = new ArrayList();

    // Takes an intent for the Dart side and counts the latch down once it is taken.
    public final void executeDartCallbackInBackgroundIsolate(final Intent intent, final CountDownLatch latch) {
        this.intents.add(intent);
        // Counts down at once, unlike the plug-in, which waits for the Dart handler's reply first.
        latch.countDown();
    }
}
