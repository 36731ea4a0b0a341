/*
 * Holds the executors shared by the framework: one that posts runnables to a Handler on the main
 * Looper, and render and io pools created once as statics in ThreadPools so that every MainThread
 * instance refers to the same pools. ioExecutor and threadPool point to the same io pool. The
 * static checks compare the caller's Looper with the main one.
 */
package com.pspdfkit.framework;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.Executor;

public final class MainThread {

    final MainThreadExecutor mainExecutor = new MainThreadExecutor();

    /** The pools of {@link ThreadPools}, as GlobalState.getConfig() hands them out. */
    public final NamedThreadPool renderExecutor = ThreadPools.renderExecutor;
    public final NamedThreadPool ioExecutor = ThreadPools.ioExecutor;
    public final NamedThreadPool threadPool = ThreadPools.ioExecutor;

    /**
     * A thread with no Looper fails too, because myLooper() returns null there.
     */
    public static void assertMainThread(@NonNull String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static final class MainThreadExecutor implements Executor {
        /**
         * Static, so all executors share one Handler; commands always run later on the main
         * thread, never inline, even when execute is called from it.
         */
        private static final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }

    @VisibleForTesting
    public static final class ThreadPools {
        @NonNull
        @VisibleForTesting
        public static final NamedThreadPool renderExecutor = new NamedThreadPool("pspdfkit-render", 1);

        @NonNull
        @VisibleForTesting
        public static final NamedThreadPool ioExecutor = new NamedThreadPool("pspdfkit-io", 2);
    }
}
