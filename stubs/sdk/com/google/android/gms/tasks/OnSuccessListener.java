// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.OnSuccessListener).
package com.google.android.gms.tasks;

/** Called on the main thread with the result of a successful task. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
