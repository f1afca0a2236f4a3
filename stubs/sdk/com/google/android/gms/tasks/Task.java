// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): the result of an
// asynchronous call. Its listeners run on the main looper once the work is done.
package com.google.android.gms.tasks;

/**
 * A piece of work that completes once, with a result or an exception. Listeners added before or
 * after completion are called on the main thread.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result; throws IllegalStateException before completion and RuntimeException on failure. */
    public abstract TResult getResult();

    /** The failure, or null when the task succeeded or is still running. */
    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
