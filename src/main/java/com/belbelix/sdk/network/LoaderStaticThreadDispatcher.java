package com.belbelix.sdk.network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Runs loadables on one thread per name, shared by all instances of that name. A load for a key
 * that is already in progress is not run again: its callback hears the running load's outcome.
 */
public class LoaderStaticThreadDispatcher {

    /**
     * Never removed, and shared by every instance with the same thread name.
     */
    private static final Map<String, ExecutorService> EXECUTORS = new HashMap<>();
    /**
     * Keys are shared across thread names: a key in progress on one thread also absorbs enqueues
     * made for another name.
     */
    private static final Map<String, List<Loader.Callback>> IN_PROGRESS = new HashMap<>();

    private final ExecutorService executor;

    public LoaderStaticThreadDispatcher(final String threadName) {
        synchronized (EXECUTORS) {
            ExecutorService executor = EXECUTORS.get(threadName);
            if (executor == null) {
                executor = Loader.newExecutor(threadName);
                EXECUTORS.put(threadName, executor);
            }
            this.executor = executor;
        }
    }

    public void enqueue(final String key, final Loader.Loadable loadable, final Loader.Callback callback) {
        synchronized (IN_PROGRESS) {
            final List<Loader.Callback> waiting = IN_PROGRESS.get(key);
            if (waiting != null) {
                // This loadable is dropped. The callback later receives the running load's
                // loadable.
                waiting.add(callback);
                return;
            }
            final List<Loader.Callback> callbacks = new ArrayList<>();
            callbacks.add(callback);
            IN_PROGRESS.put(key, callbacks);
        }
        executor.execute(() -> Loader.run(loadable, new Loader.Callback() {
            @Override
            public void onLoadCompleted(Loader.Loadable done) {
                for (Loader.Callback c : finish(key)) {
                    c.onLoadCompleted(done);
                }
            }

            @Override
            public void onLoadCanceled(Loader.Loadable done) {
                for (Loader.Callback c : finish(key)) {
                    c.onLoadCanceled(done);
                }
            }

            @Override
            public void onLoadError(Loader.Loadable done, IOException error) {
                for (Loader.Callback c : finish(key)) {
                    c.onLoadError(done, error);
                }
            }
        }));
    }

    /**
     * Removed on the main thread at delivery. An enqueue for the key after this starts a fresh
     * load.
     */
    private static List<Loader.Callback> finish(String key) {
        synchronized (IN_PROGRESS) {
            return IN_PROGRESS.remove(key);
        }
    }
}
