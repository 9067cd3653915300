// Stand-in for Play services' Task: done, with a result on success.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    public Task(T result) { this.result = result; }
    /**
     * Synchronous, and skips null results.
     */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) { if (result != null) listener.onSuccess(result); return this; }
}
