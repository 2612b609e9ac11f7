/*
 * Runs one of many small jobs chosen by an integer kind, so a single Runnable type can be handed
 * to any executor or handler. The constructor stores the kind with a target and an argument, and
 * run() casts both to the types that kind expects and acts on them. The capture kinds 10 and 12
 * post new tasks of kinds 15 and 14 to the request's dispatcher executor, so a result reaches its
 * listener in a second step. Any kind outside 0 to 28 adds a listener to a registry. Every
 * Throwable escaping a branch is rethrown unchanged, checked or not, through sneakyThrow.
 */
package app.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ImageWriter;
import android.os.Process;
import android.os.StrictMode;

import androidx.lifecycle.B_2;
import androidx.lifecycle.C_2;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import apps.Instance;
import bridge.ResultDispatcher;
import bridge.ResultListener;
import capture.CallbackDispatcher;
import capture.CaptureHolder;
import capture.CaptureManager;
import capture.CaptureRequest;
import capture.CaptureSession;
import capture.ImageSaveTask;
import channel.MethodChannelResult;
import checks.Preconditions;
import collections.ArchMap;
import collections.MapEntry;
import components.ListProvider;
import components.SingleProvider;
import concurrent.CancellableFuture;
import concurrent.Completer;
import concurrent.ResultFuture;
import deferred.ProviderListener;
import executors.FutureCompleter;
import executors.ThreadConfig;
import imaging.ImageReleaseListener;
import impl.FutureHolder;
import impl.ObserverRegistration;
import impl.OutcomeCallback;
import impl.ResultCallback;
import impl.SurfaceRef;
import impl.TrackedEntry;
import impl.ValueWrapper;
import inject.ValueFuture;
import lifecycle.MediatorLiveData;
import lifecycle.SourceWrapper;
import logging.Logger;
import observers.Observer;
import output.ImageProxy;
import pending.FutureTask;
import plugincore.PluginCache;
import registry.Listener;
import registry.ListenerRegistry;
import scheduling.TaskHolder;
import tasks.RunnableTask;
import threads.ThreadChecker;
import tuples.Pair;
import values.Result;

/**
 * All three fields are final and set once in the constructor, so a task carries everything it
 * needs to whichever thread runs it.
 */
public final class DispatchTask implements Runnable
{
    /**
     * Selects the switch branch in run(); 0 to 28 have their own cases, and any other value,
     * negative ones included, falls to the default branch.
     */
    public final int kind;
    /**
     * Its expected type depends on kind; a target of the wrong type fails with ClassCastException
     * inside run(), which is rethrown as is.
     */
    public final Object target;
    /**
     * May be null only where the branch allows it, as in kind 2; elsewhere it is cast and used
     * directly.
     */
    public final Object argument;

    public DispatchTask(final int kind, final Object target, final Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Blocks the running thread until the surface's terminationFuture completes; the argument is a
     * stack trace string that is used only in the error log.
     */
    private final void awaitSurfaceTermination() {
        final SurfaceRef surface = (SurfaceRef)this.target;
        final String stackTrace = (String)this.argument;
        try {
            surface.terminationFuture.get();
            // The used count is decremented only when get() returns normally; for example a
            // USED_COUNT of 3 is logged as 2 beside the unchanged total.
            surface.logCounts(SurfaceRef.USED_COUNT.decrementAndGet(), SurfaceRef.TOTAL_COUNT.get(), "Surface terminated");
        }
        catch (Exception exception) {
            Logger.error("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace);
            // The closed flag and use count are read under the surface's lock, so the message
            // shows both from the same moment; the original exception is kept as the cause.
            synchronized (surface.lock) {
                final String message = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                        surface, surface.closed, surface.useCount);
                throw new IllegalArgumentException(message, exception);
            }
        }
    }

    /**
     * Each branch handles exactly one kind and then breaks, so one call does one job.
     */
    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    final CallbackTarget callbackTarget = (CallbackTarget)this.target;
                    // A null target throws NullPointerException here, before the callback is
                    // invoked.
                    Objects.requireNonNull(callbackTarget);
                    ((ResultCallback)this.argument).accept(callbackTarget);
                    break;
                }
                case 1: {
                    final HandlerThreadHolder holder = (HandlerThreadHolder)this.target;
                    final Completer completer = (Completer)this.argument;
                    // With no thread there is nothing to stop, but the completer below is still
                    // completed, so waiters are released either way.
                    if (holder.thread != null) {
                        final Executor executor = holder.executor;
                        // Only an executor wrapped in ShutdownExecutor is shut down; the
                        // isShutdown check and the shutdown call run under its lock, so they
                        // happen as one step.
                        if (executor instanceof ShutdownExecutor) {
                            final ShutdownExecutor shutdownExecutor = (ShutdownExecutor)executor;
                            synchronized (shutdownExecutor.lock) {
                                if (!shutdownExecutor.executor.isShutdown()) {
                                    shutdownExecutor.executor.shutdown();
                                }
                            }
                        }
                        // The thread is quit only after its executor has been told to shut down.
                        holder.thread.quit();
                    }
                    completer.complete(null);
                    break;
                }
                case 2: {
                    ((Disposable)this.target).dispose();
                    final Disposable other = (Disposable)this.argument;
                    if (other != null) {
                        other.dispose();
                    }
                    break;
                }
                case 3: {
                    final ResultHolder resultHolder = (ResultHolder)this.target;
                    Objects.requireNonNull(resultHolder);
                    ((ResultCallback)this.argument).accept(resultHolder);
                    break;
                }
                case 4: {
                    ((EventSink)this.target).enqueue((Event)this.argument);
                    break;
                }
                case 5: {
                    final SingleProvider singleProvider = (SingleProvider)this.target;
                    final ValueFuture provider = (ValueFuture)this.argument;
                    // provide() is one-shot: a delegate other than the EMPTY marker means a value
                    // was already supplied, so a second call throws.
                    if (singleProvider.delegate != SingleProvider.EMPTY) {
                        throw new IllegalStateException("provide() can be called only once.");
                    }
                    ProviderListener listener;
                    // Takes the listener and installs the delegate together under the provider's
                    // lock, so the listener is taken only once; it is then notified outside the
                    // lock.
                    synchronized (singleProvider) {
                        listener = singleProvider.listener;
                        singleProvider.listener = null;
                        singleProvider.delegate = provider;
                    }
                    // If no listener was waiting, this throws NullPointerException after the
                    // delegate has already been set.
                    Objects.requireNonNull(listener);
                    listener.onProvided(provider);
                    break;
                }
                case 6: {
                    final ListProvider listProvider = (ListProvider)this.target;
                    final ValueFuture provider = (ValueFuture)this.argument;
                    synchronized (listProvider) {
                        // A null values list means the values are not built yet, so the provider
                        // is queued; otherwise it is resolved at once through get() and its value
                        // appended.
                        if (listProvider.values == null) {
                            listProvider.providers.add(provider);
                        }
                        else {
                            listProvider.values.add(provider.get());
                        }
                    }
                    break;
                }
                case 7: {
                    final ThreadConfig threadConfig = (ThreadConfig)this.target;
                    // The priority and the StrictMode policy are applied to the current thread
                    // before the wrapped runnable runs, and neither is reset afterwards.
                    Process.setThreadPriority(threadConfig.priority);
                    final StrictMode.ThreadPolicy policy = threadConfig.policy;
                    if (policy != null) {
                        StrictMode.setThreadPolicy(policy);
                    }
                    ((Runnable)this.argument).run();
                    break;
                }
                case 8: {
                    final Callable callable = (Callable)this.target;
                    // The task holder's future is cast to FutureCompleter and used as the
                    // ResultFuture that receives the outcome.
                    final ResultFuture future = (FutureCompleter)((TaskHolder)this.argument).future;
                    try {
                        // The callable's return value completes the future; any Exception it
                        // throws completes the future exceptionally, while an Error reaches the
                        // outer catch instead.
                        future.set(callable.call());
                    }
                    catch (Exception exception) {
                        future.setException(exception);
                    }
                    break;
                }
                case 9: {
                    final CaptureRequest captureRequest = ((CaptureHolder)this.target).request;
                    // Kinds 9 to 12 must run on the main thread; the check fails otherwise.
                    ThreadChecker.checkMainThread();
                    final CapturedImage image = (CapturedImage)this.argument;
                    // An aborted request drops the captured image by closing it, and no save is
                    // scheduled.
                    if (captureRequest.aborted) {
                        image.close();
                    }
                    else {
                        // The capture future must already be done; the request is marked complete
                        // before the save is handed to the dispatcher's executor in mode 0.
                        Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", captureRequest.captureFuture.delegate.isDone());
                        captureRequest.markComplete();
                        final CallbackDispatcher dispatcher = captureRequest.dispatcher;
                        dispatcher.executor.execute(new ImageSaveTask(dispatcher, image, 0));
                    }
                    break;
                }
                case 10: {
                    final CaptureRequest captureRequest = ((CaptureHolder)this.target).request;
                    ThreadChecker.checkMainThread();
                    if (!captureRequest.aborted) {
                        Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", captureRequest.captureFuture.delegate.isDone());
                        captureRequest.markComplete();
                        final CallbackDispatcher dispatcher = captureRequest.dispatcher;
                        // The result is delivered in a second step: a kind 15 task on the
                        // dispatcher's executor passes the saved file path to the listener.
                        dispatcher.executor.execute(new DispatchTask(15, dispatcher, (ImageProxy)this.argument));
                    }
                    break;
                }
                case 11: {
                    final CaptureRequest captureRequest = ((CaptureHolder)this.target).request;
                    ThreadChecker.checkMainThread();
                    if (!captureRequest.aborted) {
                        final CallbackDispatcher dispatcher = captureRequest.dispatcher;
                        // The bitmap branch checks only for abort; it neither verifies the capture
                        // future nor marks the request complete before saving in mode 1.
                        dispatcher.executor.execute(new ImageSaveTask(dispatcher, (Bitmap)this.argument, 1));
                    }
                    break;
                }
                case 12: {
                    final CaptureRequest captureRequest = ((CaptureHolder)this.target).request;
                    ThreadChecker.checkMainThread();
                    if (!captureRequest.aborted) {
                        Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", captureRequest.captureFuture.delegate.isDone());
                        captureRequest.markComplete();
                        final ImageCaptureException exception = (ImageCaptureException)this.argument;
                        final CallbackDispatcher dispatcher = captureRequest.dispatcher;
                        // The error is delivered in a second step, as a kind 14 task on the
                        // dispatcher's executor.
                        dispatcher.executor.execute(new DispatchTask(14, dispatcher, exception));
                    }
                    break;
                }
                case 13: {
                    ((CaptureManager)this.target).incompleteRequests.remove((CaptureRequest)this.argument);
                    break;
                }
                case 14: {
                    final Pair callbacks = ((CallbackDispatcher)this.target).callbacks;
                    // A dispatcher with no callback pair cannot deliver, so this throws instead of
                    // dropping the error.
                    if (callbacks == null) {
                        throw new IllegalStateException("One and only one callback is allowed.");
                    }
                    ResultDispatcher.dispatchError((ImageCaptureException)this.argument, (ResultListener)callbacks.second);
                    break;
                }
                case 15: {
                    final Pair callbacks = ((CallbackDispatcher)this.target).callbacks;
                    Objects.requireNonNull(callbacks);
                    // The image proxy is only checked for null; the path delivered is that of the
                    // file stored as the first element of the callback pair.
                    Objects.requireNonNull((ImageProxy)this.argument);
                    ResultDispatcher.dispatchSuccess(((File)callbacks.first).getAbsolutePath(), (ResultListener)callbacks.second);
                    break;
                }
                case 16: {
                    final CaptureSession session = (CaptureSession)this.target;
                    final TrackedEntry entry = (TrackedEntry)this.argument;
                    synchronized (session.lock) {
                        // Completion is signalled only when the last pending entry goes: with two
                        // entries, the first removal does nothing more and the second completes
                        // the completer and clears it and closeFuture.
                        session.pendingEntries.remove(entry);
                        if (session.pendingEntries.isEmpty()) {
                            session.completer.complete(null);
                            session.completer = null;
                            session.closeFuture = null;
                        }
                    }
                    break;
                }
                case 17: {
                    final OutcomeCallback callback = (OutcomeCallback)this.argument;
                    final FutureHolder futureHolder = (FutureHolder)this.target;
                    Exception failure;
                    try {
                        // Lets the checked exceptions below be caught.
                        if (false) {
                            throw (ExecutionException) null;
                        }
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        // The break inside the try skips onFailure, so exactly one of the two
                        // callbacks runs.
                        callback.onSuccess(futureHolder.source.value);
                        break;
                    }
                    catch (ExecutionException exception) {
                        failure = exception;
                    }
                    catch (InterruptedException exception) {
                        failure = exception;
                    }
                    // Reached only from the two catch blocks, with the exception that was caught.
                    callback.onFailure(failure);
                    break;
                }
                case 18: {
                    // Blocks the running thread, so this kind belongs on a thread that may wait.
                    awaitSurfaceTermination();
                    break;
                }
                case 19: {
                    ((LiveDataHolder)this.target).liveData.j((ObserverRegistration)this.argument);
                    break;
                }
                case 20: {
                    final ValueWrapper wrapper = (ValueWrapper)((LiveDataHolder)this.target).liveData.d();
                    final Completer completer = (Completer)this.argument;
                    // With no value wrapper yet, the completer fails with IllegalStateException;
                    // otherwise it completes with the wrapped value, which may itself be null.
                    if (wrapper == null) {
                        completer.setException(new IllegalStateException("Observable has not yet been initialized with a value."));
                    }
                    else {
                        completer.complete(wrapper.value);
                    }
                    break;
                }
                case 21: {
                    final ObserverRegistration registration = (ObserverRegistration)this.target;
                    // A registration that is no longer active silently drops the value.
                    if (registration.active.get()) {
                        final ValueWrapper wrapper = (ValueWrapper)this.argument;
                        registration.observer.onChanged(wrapper.value);
                    }
                    break;
                }
                case 22: {
                    final MediatorLiveData mediatorLiveData = (MediatorLiveData)this.target;
                    // A fresh wrapper and observer are built on every run and bound to the given
                    // source.
                    final SourceWrapper sourceWrapper = new SourceWrapper(0, mediatorLiveData);
                    final Observer observer = new Observer(2, sourceWrapper);
                    final C_2 source = (C_2)this.argument;
                    if (source == null) {
                        throw new NullPointerException("source cannot be null");
                    }
                    final B_2 plug = new B_2(source, observer);
                    final ArchMap sources = mediatorLiveData.sources;
                    // The sources map is keyed by the source object, so an entry found here means
                    // that source was added before.
                    final MapEntry found = sources.get(source);
                    B_2 previous = null;
                    if (found != null) {
                        previous = (B_2)found.value;
                    }
                    else {
                        // Appends the new source at the end of the linked map.
                        final MapEntry entry = new MapEntry(source, plug);
                        // The size is incremented and the new entry linked at the tail; in an
                        // empty map it becomes both start and end.
                        sources.size++;
                        final MapEntry last = sources.end;
                        if (last == null) {
                            sources.start = entry;
                            sources.end = entry;
                        }
                        else {
                            last.next = entry;
                            entry.previous = last;
                            sources.end = entry;
                        }
                    }
                    // An existing entry is rejected unless its stored b field is the observer
                    // created in this run.
                    if (previous != null && previous.b != observer) {
                        throw new IllegalArgumentException("This source was already added with the different observer");
                    }
                    // f is called only for a newly added source, and only while activeCount is
                    // above zero.
                    if (previous == null && mediatorLiveData.activeCount > 0) {
                        source.f(plug);
                    }
                    break;
                }
                case 23: {
                    final RunnableTask runnableTask = (RunnableTask)this.target;
                    final CountDownLatch countDownLatch = (CountDownLatch)this.argument;
                    try {
                        // The latch is counted down in the finally block, so a waiting thread is
                        // released even when the task throws; the exception still propagates.
                        runnableTask.run();
                    }
                    finally {
                        countDownLatch.countDown();
                    }
                    break;
                }
                case 24: {
                    ((Completer)this.target).complete(null);
                    ((CancellableFuture)this.argument).cancel(true);
                    break;
                }
                case 25: {
                    ((ImageReleaseListener)this.target).onImageReleased((ImageWriter)this.argument);
                    break;
                }
                case 26: {
                    final FutureTask futureTask = (FutureTask)this.target;
                    final ResultListener resultListener = (ResultListener)this.argument;
                    Exception failure;
                    try {
                        // get() blocks until the task finishes; interruption and execution failure
                        // both go to dispatchError instead of escaping.
                        ResultDispatcher.dispatchSuccess((Result)futureTask.get(), resultListener);
                        break;
                    }
                    catch (InterruptedException exception) {
                        failure = exception;
                    }
                    catch (ExecutionException exception) {
                        failure = exception;
                    }
                    ResultDispatcher.dispatchError(failure, resultListener);
                    break;
                }
                case 27: {
                    final String appName = (String)this.target;
                    final MethodChannelResult result = (MethodChannelResult)this.argument;
                    // Reading the field initializes the cache class.
                    final HashMap entries = PluginCache.entries;
                    // An exception from getInstance, for example for an unknown name, is reported
                    // through result.error.
                    try {
                        final Instance instance = Instance.getInstance(appName);
                        try {
                            instance.delete();
                        }
                        catch (IllegalStateException ignored) {
                            // Failing to delete is not reported.
                        }
                        // Reached even when delete() threw IllegalStateException, so the caller
                        // sees success.
                        result.success(null);
                    }
                    catch (Exception exception) {
                        result.error(exception);
                    }
                    break;
                }
                case 28: {
                    // Hands the intent and latch to the messaging plugin's static background
                    // executor, which runs the Dart callback.
                    FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.executeDartCallbackInBackgroundIsolate((Intent)this.target, (CountDownLatch)this.argument);
                    break;
                }
                default: {
                    ((ListenerRegistry)this.target).listeners.add((Listener)this.argument);
                    break;
                }
            }
        }
        catch (Throwable throwable) {
            // sneakyThrow never returns; writing its result as a throw statement marks the branch
            // as ending in an exception.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked when this runs and the
        // original throwable propagates unchanged.
        throw (T) thrown;
    }
}
