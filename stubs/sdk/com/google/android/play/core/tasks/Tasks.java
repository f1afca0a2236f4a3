// Stand-in for Play Core tasks: makes the completed tasks the review stand-in returns.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {

    private Tasks() {
    }

    /** A task that has already succeeded with the given result. */
    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new CompletedTask<>(result, null);
    }

    /** A task that has already failed with the given exception. */
    public static <ResultT> Task<ResultT> forException(Exception e) {
        return new CompletedTask<>(null, e);
    }

    /** Already complete, so every listener is simply posted to the main looper. */
    private static final class CompletedTask<ResultT> extends Task<ResultT> {
        private final ResultT result;
        private final Exception exception;

        CompletedTask(ResultT result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public ResultT getResult() {
            if (exception != null) throw new RuntimeException(exception);
            return result;
        }

        @Override
        public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
            if (exception == null) post(() -> listener.onSuccess(result));
            return this;
        }

        @Override
        public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
            if (exception != null) post(() -> listener.onFailure(exception));
            return this;
        }

        @Override
        public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
            post(() -> listener.onComplete(this));
            return this;
        }

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
