/*
 * Runs DispatchTask under Robolectric once per kind number and checks what it does to its target
 * and argument, so each test pins down what one kind must do. Most tests go through the private
 * run helper, which executes the task on the test thread so its exceptions surface directly; the
 * last test hands a task to another thread to show it also works as a Runnable. Results records
 * every callback argument in arrival order, so a test can check both what was reported and how
 * many times.
 */
package app.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import androidx.lifecycle.C_2;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import apps.Instance;
import bridge.ResultListener;
import capture.CallbackDispatcher;
import capture.CaptureHolder;
import capture.CaptureManager;
import capture.CaptureRequest;
import capture.CaptureSession;
import channel.MethodChannelResult;
import collections.ArchMap;
import components.ListProvider;
import components.SingleProvider;
import concurrent.CancellableFuture;
import concurrent.Completer;
import executors.FutureCompleter;
import executors.ThreadConfig;
import imaging.ImageReleaseListener;
import impl.FutureHolder;
import impl.ObserverRegistration;
import impl.OutcomeCallback;
import impl.ResultCallback;
import impl.SurfaceRef;
import impl.TrackedEntry;
import impl.Value;
import impl.ValueWrapper;
import inject.ValueFuture;
import lifecycle.MediatorLiveData;
import output.ImageProxy;
import pending.FutureTask;
import registry.Listener;
import registry.ListenerRegistry;
import scheduling.TaskHolder;
import tasks.RunnableTask;
import tuples.Pair;
import values.Result;

@RunWith(RobolectricTestRunner.class)
public final class DispatchTaskTest
{
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    // Records what each listener or channel is handed, in order.
    private static final class Results extends ArrayList<Object> implements ResultListener, MethodChannelResult, OutcomeCallback
    {
        @Override
        public void onSuccess(final Object value) {
            add(value);
        }

        @Override
        public void onError(final Exception error) {
            add(error);
        }

        @Override
        public void onFailure(final Throwable failure) {
            add(failure);
        }

        /**
         * Records a fixed marker rather than the result, so tests can count channel successes
         * whatever value was reported.
         */
        @Override
        public void success(final Object result) {
            add("success");
        }

        @Override
        public void error(final Exception error) {
            add(error);
        }
    }

    /**
     * Builds and runs the task on the calling thread, so anything it throws reaches the test
     * unchanged.
     */
    private static void run(final int kind, final Object target, final Object argument) {
        new DispatchTask(kind, target, argument).run();
    }

    /**
     * Delivers on the calling thread through Runnable::run, with the file first and the listener
     * second, the order ImageSaveTask reads them in.
     */
    private CaptureRequest captureRequest(final File file, final Results results) {
        return new CaptureRequest(new CallbackDispatcher(Runnable::run, new Pair(file, results)));
    }

    /**
     * Kinds 0 and 3 hand the target itself to the callback; a null target must fail with
     * NullPointerException rather than be passed on.
     */
    @Test
    public void handsTargetToCallback() {
        final List<Object> received = new ArrayList<>();
        final CallbackTarget target = new CallbackTarget();
        final ResultHolder holder = new ResultHolder();
        run(0, target, (ResultCallback)received::add);
        run(3, holder, (ResultCallback)received::add);
        assertEquals(Arrays.asList(target, holder), received);
        assertThrows(NullPointerException.class, () -> run(0, null, (ResultCallback)received::add));
    }

    /**
     * Kind 1 shuts down the executor, quits the handler thread and completes the completer; with
     * neither present it still completes the completer, with null.
     */
    @Test
    public void stopsHandlerThread() throws Exception {
        final ExecutorService service = Executors.newSingleThreadExecutor();
        final HandlerThread thread = new HandlerThread("worker");
        thread.start();
        final Completer completer = new Completer();
        run(1, new HandlerThreadHolder(thread, new ShutdownExecutor(service)), completer);
        assertTrue(service.isShutdown());
        // join waits at most five seconds, so a thread that never quits fails the isAlive check
        // instead of hanging the test.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertTrue(completer.isDone());
        final Completer withoutThread = new Completer();
        run(1, new HandlerThreadHolder(null, null), withoutThread);
        assertNull(withoutThread.get());
    }

    /**
     * Kind 2 disposes the target before the argument, and skips a null argument without failing.
     */
    @Test
    public void disposesTargetThenArgument() {
        final List<String> disposed = new ArrayList<>();
        run(2, (Disposable)() -> disposed.add("target"), (Disposable)() -> disposed.add("argument"));
        run(2, (Disposable)() -> disposed.add("alone"), null);
        assertEquals(Arrays.asList("target", "argument", "alone"), disposed);
    }

    /**
     * Kind 4 enqueues the argument into the target sink exactly once.
     */
    @Test
    public void queuesEvent() {
        final List<Event> queued = new ArrayList<>();
        final Event event = new Event();
        run(4, (EventSink)queued::add, event);
        assertEquals(Arrays.asList(event), queued);
    }

    /**
     * Kind 5 installs the provider as delegate, tells the listener, then clears it; a second
     * install throws with the message checked below.
     */
    @Test
    public void installsProviderOnce() {
        final List<ValueFuture> told = new ArrayList<>();
        final SingleProvider singleProvider = new SingleProvider(told::add);
        final ValueFuture provider = () -> "value";
        run(5, singleProvider, provider);
        assertEquals(List.of(provider), told);
        assertSame(provider, singleProvider.delegate);
        assertNull(singleProvider.listener);
        final IllegalStateException error = assertThrows(IllegalStateException.class, () -> run(5, singleProvider, provider));
        assertEquals("provide() can be called only once.", error.getMessage());
    }

    /**
     * Kind 6 queues the provider while values is null; once values exists it adds the provider's
     * result, here "resolved", instead of the provider.
     */
    @Test
    public void addsProviderToSet() {
        final ListProvider listProvider = new ListProvider();
        final ValueFuture queued = () -> "queued";
        run(6, listProvider, queued);
        assertEquals(Set.of(queued), listProvider.providers);
        listProvider.values = new HashSet();
        run(6, listProvider, (ValueFuture)() -> "resolved");
        assertEquals(Set.of("resolved"), listProvider.values);
    }

    /**
     * Kind 7 applies the priority and, when given, the policy before running; a null policy leaves
     * the thread's current one, so the second run still sees the policy set by the first.
     */
    @Test
    public void runsWithPriorityAndPolicy() {
        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().build();
        final List<String> seen = new ArrayList<>();
        final Runnable record = () -> seen.add(Process.getThreadPriority(Process.myTid()) + " " + StrictMode.getThreadPolicy());
        run(7, new ThreadConfig(Process.THREAD_PRIORITY_LOWEST, policy), record);
        run(7, new ThreadConfig(Process.THREAD_PRIORITY_BACKGROUND, null), record);
        assertEquals(Arrays.asList(Process.THREAD_PRIORITY_LOWEST + " " + policy, Process.THREAD_PRIORITY_BACKGROUND + " " + policy), seen);
    }

    /**
     * Kind 8 calls the Callable and completes the holder's future with its value, or with the very
     * exception it threw, which get wraps in ExecutionException.
     */
    @Test
    public void runsCallableIntoFuture() throws Exception {
        final FutureCompleter done = new FutureCompleter();
        run(8, (Callable)() -> "result", new TaskHolder(done));
        assertEquals("result", done.get());
        final IOException failure = new IOException("failed");
        final FutureCompleter failed = new FutureCompleter();
        run(8, (Callable)() -> {
            throw failure;
        }, new TaskHolder(failed));
        assertSame(failure, assertThrows(ExecutionException.class, failed::get).getCause());
    }

    /**
     * Kind 9 saves a CapturedImage only once the capture future is done; before that it throws,
     * and a second save for the same request throws because a request completes once.
     */
    @Test
    public void savesCapturedImageAndReportsPath() throws Exception {
        final File file = this.folder.newFile();
        final Results results = new Results();
        final CaptureRequest request = captureRequest(file, results);
        final CapturedImage early = new CapturedImage(new byte[] {1});
        assertThrows(IllegalStateException.class, () -> run(9, new CaptureHolder(request), early));
        // Completing the capture future is what lets the next save go ahead.
        request.captureFuture.delegate.set(null);
        final CapturedImage image = new CapturedImage(new byte[] {1, 2, 3});
        run(9, new CaptureHolder(request), image);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        // The saved image has been closed, so its bytes are gone.
        assertNull(image.data);
        assertEquals(Arrays.asList(file.getAbsolutePath()), results);
        assertThrows(IllegalStateException.class, () -> run(9, new CaptureHolder(request), new CapturedImage(new byte[] {4})));
    }

    /**
     * Kind 11 compresses a Bitmap to JPEG; only the two-byte JPEG start marker is checked, because
     * the rest depends on the encoder.
     */
    @Test
    public void savesBitmapAsJpeg() throws Exception {
        final File file = this.folder.newFile();
        final Results results = new Results();
        run(11, new CaptureHolder(captureRequest(file, results)), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        final byte[] saved = Files.readAllBytes(file.toPath());
        assertArrayEquals(new byte[] {(byte)0xFF, (byte)0xD8}, Arrays.copyOf(saved, 2));
        assertEquals(Arrays.asList(file.getAbsolutePath()), results);
    }

    /**
     * Kinds 10 and 12 and a failing kind 9 must each report exactly one outcome to the shared
     * listener, in order: the path, the same ImageCaptureException, then an IOException.
     */
    @Test
    public void reportsInMemoryResultErrorsAndAbort() throws Exception {
        final File file = this.folder.newFile();
        final Results results = new Results();
        final CaptureRequest inMemory = captureRequest(file, results);
        inMemory.captureFuture.delegate.set(null);
        run(10, new CaptureHolder(inMemory), new ImageProxy());
        final CaptureRequest failed = captureRequest(file, results);
        failed.captureFuture.delegate.set(null);
        final ImageCaptureException failure = new ImageCaptureException("capture failed");
        run(12, new CaptureHolder(failed), failure);
        // The folder root is a directory, so opening it as an output file fails with an
        // IOException.
        final CaptureRequest unwritable = captureRequest(this.folder.getRoot(), results);
        unwritable.captureFuture.delegate.set(null);
        run(9, new CaptureHolder(unwritable), new CapturedImage(new byte[] {1}));
        assertEquals(3, results.size());
        assertEquals(file.getAbsolutePath(), results.get(0));
        assertSame(failure, results.get(1));
        assertTrue(results.get(2) instanceof IOException);
        // An aborted request closes the image but reports nothing, so the count stays at three.
        final CaptureRequest aborted = captureRequest(file, results);
        aborted.aborted = true;
        final CapturedImage image = new CapturedImage(new byte[] {1});
        run(9, new CaptureHolder(aborted), image);
        assertNull(image.data);
        assertEquals(3, results.size());
        // Kind 14 rejects a dispatcher that has no callback pair.
        final IllegalStateException error = assertThrows(IllegalStateException.class,
                () -> run(14, new CallbackDispatcher(Runnable::run, null), failure));
        assertEquals("One and only one callback is allowed.", error.getMessage());
    }

    /**
     * Kind 13 removes the request from the manager's incomplete list.
     */
    @Test
    public void forgetsCaptureRequest() {
        final CaptureManager manager = new CaptureManager();
        final CaptureRequest request = new CaptureRequest(null);
        manager.incompleteRequests.add(request);
        run(13, manager, request);
        assertTrue(manager.incompleteRequests.isEmpty());
    }

    /**
     * Kind 16 removes one pending entry; only when the set becomes empty does it complete the
     * completer and clear both session fields.
     */
    @Test
    public void finishesClosingSessionOnLastEntry() {
        final CaptureSession session = new CaptureSession();
        final TrackedEntry first = new TrackedEntry();
        final TrackedEntry last = new TrackedEntry();
        session.pendingEntries.add(first);
        session.pendingEntries.add(last);
        final Completer completer = new Completer();
        session.completer = completer;
        session.closeFuture = completer;
        run(16, session, first);
        assertFalse(completer.isDone());
        assertSame(completer, session.closeFuture);
        run(16, session, last);
        assertTrue(completer.isDone());
        assertNull(session.completer);
        assertNull(session.closeFuture);
    }

    /**
     * Kind 17 reports the wrapped Value, not the wrapper, through onSuccess.
     */
    @Test
    public void reportsFinishedFuture() {
        final Results results = new Results();
        final Value value = new Value();
        run(17, new FutureHolder(new ValueWrapper(value)), results);
        assertEquals(Arrays.asList(value), results);
    }

    /**
     * Kind 18 waits on the surface's termination: on success USED_COUNT drops by one; on failure
     * it logs an error ending with the argument and throws with the surface's state in the
     * message.
     */
    @Test
    public void awaitsSurfaceTermination() {
        final SurfaceRef surface = new SurfaceRef(CompletableFuture.completedFuture(null));
        // USED_COUNT is static and shared, so the test compares against the value read here rather
        // than a fixed number.
        final int used = SurfaceRef.USED_COUNT.get();
        run(18, surface, "trace");
        assertEquals(used - 1, SurfaceRef.USED_COUNT.get());
        final SurfaceRef failed = new SurfaceRef(CompletableFuture.failedFuture(new IOException()));
        final IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> run(18, failed, "the stack trace"));
        assertEquals("DeferrableSurface " + failed + " [closed: false, use_count: 0] terminated with unexpected exception.", error.getMessage());
        assertTrue(ShadowLog.getLogsForTag("DeferrableSurface").stream().anyMatch(item -> item.type == Log.ERROR && item.msg.endsWith("the stack trace")));
    }

    /**
     * Kind 19 removes the registration from liveData's observers, kind 20 completes a Completer
     * with the current value or fails it while none exists, and kind 21 delivers a value only
     * while the registration is active.
     */
    @Test
    public void observesLiveValue() throws Exception {
        final List<Value> received = new ArrayList<>();
        final ObserverRegistration registration = new ObserverRegistration(received::add);
        final C_2 liveData = new C_2();
        liveData.f(registration);
        final LiveDataHolder holder = new LiveDataHolder(liveData);
        run(19, holder, registration);
        assertTrue(liveData.observers.isEmpty());
        final Completer none = new Completer();
        run(20, holder, none);
        assertEquals("Observable has not yet been initialized with a value.", assertThrows(ExecutionException.class, none::get).getCause().getMessage());
        final Value value = new Value();
        liveData.value = new ValueWrapper(value);
        final Completer current = new Completer();
        run(20, holder, current);
        assertSame(value, current.get());
        run(21, registration, new ValueWrapper(value));
        // After deactivation the next value must not reach the observer, so only the first one is
        // recorded.
        registration.active.set(false);
        run(21, registration, new ValueWrapper(new Value()));
        assertEquals(Arrays.asList(value), received);
    }

    /**
     * Kind 22 appends each source to the mediator's ArchMap and links it; a source is observed at
     * once only when activeCount is above zero, so first has no observers and second has the new
     * entry's value.
     */
    @Test
    public void addsSourceToMediator() {
        final MediatorLiveData mediator = new MediatorLiveData();
        final C_2 first = new C_2();
        final C_2 second = new C_2();
        run(22, mediator, first);
        mediator.activeCount = 1;
        run(22, mediator, second);
        final ArchMap sources = mediator.sources;
        assertEquals(2, sources.size);
        assertSame(first, sources.start.key);
        assertSame(sources.end, sources.start.next);
        assertSame(sources.start, sources.end.previous);
        assertSame(sources.end, sources.get(second));
        assertTrue(first.observers.isEmpty());
        assertEquals(Set.of(sources.end.value), second.observers);
        // Adding first again and adding null both throw, with the messages checked here.
        assertEquals("This source was already added with the different observer",
                assertThrows(IllegalArgumentException.class, () -> run(22, mediator, first)).getMessage());
        assertEquals("source cannot be null", assertThrows(NullPointerException.class, () -> run(22, mediator, null)).getMessage());
    }

    /**
     * Kind 23 counts the latch down whether the task returns or throws, and rethrows the task's
     * own exception; two runs take the count from 2 to 0.
     */
    @Test
    public void releasesLatchEvenWhenTaskThrows() {
        final CountDownLatch latch = new CountDownLatch(2);
        final List<String> ran = new ArrayList<>();
        run(23, (RunnableTask)() -> ran.add("task"), latch);
        final IllegalStateException failure = new IllegalStateException();
        assertSame(failure, assertThrows(IllegalStateException.class, () -> run(23, (RunnableTask)() -> {
            throw failure;
        }, latch)));
        assertEquals(Arrays.asList("task"), ran);
        assertEquals(0, latch.getCount());
    }

    /**
     * Kind 24 completes the target normally and cancels the argument's delegate.
     */
    @Test
    public void completesOneFutureAndCancelsOther() {
        final Completer completer = new Completer();
        final CancellableFuture cancellable = new CancellableFuture();
        run(24, completer, cancellable);
        assertTrue(completer.isDone() && !completer.isCancelled());
        assertTrue(cancellable.delegate.isCancelled());
    }

    /**
     * Kind 25 notifies the listener even when the writer argument is null.
     */
    @Test
    public void tellsImageReleaseListener() {
        final List<String> released = new ArrayList<>();
        run(25, (ImageReleaseListener)writer -> released.add("released"), null);
        assertEquals(Arrays.asList("released"), released);
    }

    /**
     * Kind 26 reads a FutureTask that has already run: its value is reported as a success, and a
     * failure is recorded as the ExecutionException from get.
     */
    @Test
    public void reportsFutureTaskResult() {
        final Results results = new Results();
        final Result result = new Result();
        final FutureTask done = new FutureTask(() -> result);
        // run is called first so the task is already done when kind 26 reads it.
        done.run();
        run(26, done, results);
        final FutureTask failed = new FutureTask(() -> {
            throw new IOException("failed");
        });
        failed.run();
        run(26, failed, results);
        assertSame(result, results.get(0));
        assertTrue(results.get(1) instanceof ExecutionException);
    }

    /**
     * Kind 27 deletes the named Instance and reports success over the channel; deleting again
     * reports the IllegalStateException from delete instead of throwing.
     */
    @Test
    public void deletesAppInstanceOverChannel() {
        final Results results = new Results();
        // The Instance registry is static, so this name is shared with any other test that uses
        // it.
        Instance.initialize("app");
        run(27, "app", results);
        assertEquals(Arrays.asList("success"), results);
        assertThrows(IllegalStateException.class, () -> Instance.getInstance("app"));
        run(27, "app", results);
        assertTrue(results.get(1) instanceof IllegalStateException);
    }

    /**
     * Kind 28 gives the intent to the background service's executor and counts down the latch.
     */
    @Test
    public void handsIntentToBackgroundService() {
        final Intent intent = new Intent("message");
        final CountDownLatch latch = new CountDownLatch(1);
        run(28, intent, latch);
        assertEquals(0, latch.getCount());
        assertTrue(FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.intents.contains(intent));
    }

    /**
     * Kind 99, run on another thread, adds the listener to the registry; awaitTermination makes
     * that write visible to the check and bounds the wait at five seconds.
     */
    @Test
    public void registersListenerThroughExecutor() throws Exception {
        final ListenerRegistry registry = new ListenerRegistry();
        final Listener listener = new Listener() {};
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new DispatchTask(99, registry, listener));
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(listener), registry.listeners);
    }
}
