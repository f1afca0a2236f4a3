// Stand-in for Play Core (com.google.android.play.core.tasks.Task): the result of a Play Store
// call. Its listeners run on the main looper.
package com.google.android.play.core.tasks;

/** Completes once, with a result or an exception; listeners are called on the main thread. */
public abstract class Task<ResultT> {

    public abstract boolean isSuccessful();

    /** The result; throws IllegalStateException before completion and RuntimeException on failure. */
    public abstract ResultT getResult();

    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);

    public abstract Task<ResultT> addOnFailureListener(OnFailureListener listener);

    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
}
