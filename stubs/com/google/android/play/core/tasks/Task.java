// Stand-in for the Play Core library's Task: the stand-in's tasks are created already complete,
// either with a result or with an exception.
package com.google.android.play.core.tasks;

public final class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    /** Whether the task succeeded. */
    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; throws if the task failed. */
    public T getResult() {
        if (exception != null) {
            // This throws IllegalStateException, where the library's Task throws
            // RuntimeExecutionException.
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    /** The exception of a failed task, or null. */
    public Exception getException() {
        return exception;
    }

    /** Whether the task is complete (always, in the stand-in). */
    public boolean isComplete() {
        return true;
    }

    /** Calls the listener now; the task is already complete. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // The listener is called on the calling thread here, while the library posts it to the
        // main thread.
        listener.onComplete(this);
        return this;
    }
}
