package com.belbelix.sdk.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs one {@link Loadable} at a time on its own thread and reports the outcome on the main thread.
 */
public class Loader {

    /**
     * Work done off the main thread.
     */
    public interface Loadable {

        void cancelLoad();

        boolean isLoadCanceled();

        void load() throws IOException, InterruptedException;
    }

    /**
     * Told on the main thread how a load ended.
     */
    public interface Callback {

        void onLoadCompleted(Loadable loadable);

        void onLoadCanceled(Loadable loadable);

        void onLoadError(Loadable loadable, IOException error);
    }

    private final ExecutorService executor;
    /**
     * Guarded by this. It holds the last started load until cancel clears it, and is not cleared
     * when a load completes.
     */
    private Loadable current;
    private Future<?> future;

    public Loader(final String threadName) {
        executor = newExecutor(threadName);
    }

    /**
     * Cancels the load in progress, if any, and starts this one.
     */
    public synchronized void startLoading(final Loadable loadable, final Callback callback) {
        cancel();
        current = loadable;
        future = executor.submit(() -> run(loadable, callback));
    }

    public synchronized void cancel() {
        if (current != null) {
            current.cancelLoad();
            // The interrupt lets a blocking load end with InterruptedException. A task canceled
            // before it started never runs and gets no callback.
            future.cancel(true);
            current = null;
        }
    }

    public synchronized void release() {
        cancel();
        executor.shutdownNow();
    }

    /**
     * @return an executor of one daemon thread of that name, which ends when idle
     */
    static ExecutorService newExecutor(final String threadName) {
        // One thread with an unbounded queue. After one idle second the thread ends, and a new one
        // is made for the next task. Being a daemon, it does not hold up VM exit.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    final Thread thread = new Thread(r, threadName);
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Loads on the calling thread and posts the outcome to the main thread.
     */
    static void run(final Loadable loadable, final Callback callback) {
        IOException error = null;
        try {
            loadable.load();
        } catch (IOException e) {
            error = e;
        } catch (InterruptedException e) {
            // An interrupt is reported as a cancel, not an error.
            loadable.cancelLoad();
        } catch (RuntimeException e) {
            // Runtime failures are wrapped so the callback still hears of them.
            error = new IOException(e);
        }
        final IOException failure = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Checked on the main thread at delivery, so a cancel after load finished still yields
            // onLoadCanceled and wins over an error.
            if (loadable.isLoadCanceled()) {
                callback.onLoadCanceled(loadable);
            } else if (failure != null) {
                callback.onLoadError(loadable, failure);
            } else {
                callback.onLoadCompleted(loadable);
            }
        });
    }
}
