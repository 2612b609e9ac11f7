// Stand-in for the messaging plug-in's background service, whose Dart side is a host not rebuilt
// here: only its background executor.
package io.flutter.plugins.firebase.messaging;

public final class FlutterFirebaseMessagingBackgroundService
{
    public static final FlutterFirebaseMessagingBackgroundExecutor flutterBackgroundExecutor = new FlutterFirebaseMessagingBackgroundExecutor();
}
