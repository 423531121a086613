/*
 * The outcome of a call to the account server: the data, or the error.
 */
package com.android.aluaide.user.data;

public class Result<T> {
    /**
     * The private constructor lets only the nested Success and Error extend Result, which the cast
     * in toString relies on.
     */
    private Result() {
    }

    @Override
    public String toString() {
        if (this instanceof Success) return "Success[data=" + ((Success<?>) this).getData() + "]";
        // For an Error this is just the exception's message, which can be null.
        return ((Error<?>) this).getError().getMessage();
    }

    public static final class Success<T> extends Result<T> {
        private final T data;

        public Success(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public static final class Error<T> extends Result<T> {
        private final Exception error;

        public Error(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return error;
        }
    }
}
