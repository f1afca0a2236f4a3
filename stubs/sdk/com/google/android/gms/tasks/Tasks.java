// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Tasks): makes tasks and
// waits for them.
package com.google.android.gms.tasks;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class Tasks {

    private Tasks() {
    }

    /** A task that has already succeeded with the given result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskImpl<TResult> task = new TaskImpl<>();
        task.setResult(result);
        return task;
    }

    /** Runs the callable on the executor; the task takes its result or its exception. */
    public static <TResult> Task<TResult> call(Executor executor, Callable<TResult> callable) {
        TaskImpl<TResult> task = new TaskImpl<>();
        executor.execute(() -> {
            TResult value;
            try {
                value = callable.call();
            } catch (Exception e) {
                task.setException(e);
                return;
            }
            task.setResult(value);
        });
        return task;
    }

    /**
     * Blocks until the task completes and returns its result. Like the real SDK it refuses the main
     * thread; the failure comes back wrapped in an ExecutionException.
     */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Must not be called on the main application thread");
        TaskImpl<TResult> impl = (TaskImpl<TResult>) task;
        impl.awaitCompletion();
        if (impl.getException() != null) throw new ExecutionException(impl.getException());
        return impl.getResult();
    }
}
