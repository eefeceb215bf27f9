package com.evtatra.kecakviewinterpreter.model;

import android.support.annotation.NonNull;

/**
 * Checked exception handed to each KecakView's onSetKecakError, looked up by property id in the
 * error map. Because it is checked, code that throws it must declare it or catch it.
 */
public class KecakViewException extends Exception {

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public KecakViewException() {
        super();
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public KecakViewException(@NonNull String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public KecakViewException(@NonNull String detailMessage, @NonNull Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified cause.
     *
     * @param throwable the cause of this exception.
     */
    public KecakViewException(@NonNull Throwable throwable) {
        super(throwable);
    }
}
