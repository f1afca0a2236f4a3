// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.OnFailureListener).
package com.google.android.gms.tasks;

/** Called on the main thread with the exception of a failed task. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
