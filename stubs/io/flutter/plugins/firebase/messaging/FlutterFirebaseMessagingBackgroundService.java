// Stand-in for the messaging plug-in's background service, whose Dart side is a host not rebuilt
// here: its background executor only keeps each intent handed to it and releases the latch.
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class FlutterFirebaseMessagingBackgroundService
{
    public static final BackgroundExecutor o = new BackgroundExecutor();

    public static final class BackgroundExecutor
    {
        public final List intents = new ArrayList();

        // Takes an intent for the Dart side and counts the latch down once it is taken.
        public final void t(final Intent intent, final CountDownLatch latch) {
            this.intents.add(intent);
            latch.countDown();
        }
    }
}
