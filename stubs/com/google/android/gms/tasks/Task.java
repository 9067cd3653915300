// Stand-in for Play services' Task: one already done, which succeeded when it has a result.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    public Task(T result) { this.result = result; }
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) { if (result != null) listener.onSuccess(result); return this; }
}
