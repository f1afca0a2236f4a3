// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.OnCompleteListener).
package com.google.android.gms.tasks;

/** Called on the main thread once a task has succeeded or failed. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
