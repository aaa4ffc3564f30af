// Stand-in for Play services' Task (Play services are not available here): an already finished result or failure.
// The other stand-ins make one with forResult(result) or forException(e); no test hooks.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Task<T>(null, e);
    }

    /** Returns the result, or throws the failure if it is an X; any other failure is wrapped unchecked. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception == null) {
            return result;
        }
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        throw new RuntimeException(exception);
    }

    /** The task is already finished: the listener runs at once on the main thread, or is posted there. */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onComplete(this);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Task.this);
                }
            });
        }
        return this;
    }
}
