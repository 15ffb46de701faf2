/*
 * Unchecked, so callers need not declare it; its three constructors only pass message and cause on
 * to RuntimeException.
 */
package io.onthe.media.sdk.exception;

/**
 * Выбрасывается при повторной инициализации
 */
public class IoSdkAlreadyInitializedException extends RuntimeException {
    public IoSdkAlreadyInitializedException() {
    }

    public IoSdkAlreadyInitializedException(String message) {
        super(message);
    }

    public IoSdkAlreadyInitializedException(String message, Throwable cause) {
        super(message, cause);
    }
}
