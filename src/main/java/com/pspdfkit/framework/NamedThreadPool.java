/*
 * Runs tasks handed to RxJava schedulers on a fixed number of daemon threads named after the pool.
 * Each scheduler from getScheduler wraps its tasks with one fixed priority and a sequence number
 * from a counter shared by all schedulers of the pool, and the executor's priority queue orders
 * waiting tasks by the two.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * A fixed pool of named threads whose waiting tasks run by priority: a higher number first, and
 * tasks of the same priority in the order they came.
 */
public final class NamedThreadPool {

    private final ThreadPoolExecutor executor;
    private final AtomicLong sequence = new AtomicLong();

    public NamedThreadPool(@NonNull final String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum size are both threads, so the pool never grows past it; tasks beyond
        // the busy threads wait in the priority queue, which needs Task to be Comparable.
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull Runnable runnable) {
                        // Threads are named name-1, name-2 and so on; as daemons they do not keep
                        // the process alive.
                        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Lets even core threads end after 30 idle seconds; a later task starts a new thread with
        // the next number.
        executor.allowCoreThreadTimeOut(true);
    }

    @NonNull
    public Scheduler getScheduler(final int priority) {
        return Schedulers.from(new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                // getAndIncrement gives each task a unique, rising order across all schedulers of
                // this pool.
                executor.execute(new Task(command, priority, sequence.getAndIncrement()));
            }
        });
    }

    private static final class Task implements Runnable, Comparable<Task> {
        private final Runnable command;
        private final int priority;
        private final long order;

        Task(Runnable command, int priority, long order) {
            this.command = command;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public void run() {
            command.run();
        }

        @Override
        public int compareTo(@NonNull Task other) {
            // Higher priority first: priorities 5 and 1 compare as Integer.compare(1, 5) = -1, so
            // 5 sorts first; equal priorities fall back to the order number, earlier first.
            return priority != other.priority ? Integer.compare(other.priority, priority) : Long.compare(order, other.order);
        }
    }
}
