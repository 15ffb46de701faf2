/*
 * Checked exception declared by the Utils query builders, which throw it with "Url max count=6000"
 * when a query passes 6000 characters.
 */
package io.onthe.media.sdk.exception;

/**
 * Выбрасывается при слишком длинном url.
 */
public class IoSdkUrlTooLongException extends Exception {
    public IoSdkUrlTooLongException() {
    }

    public IoSdkUrlTooLongException(String message) {
        super(message);
    }

    public IoSdkUrlTooLongException(String message, Throwable cause) {
        super(message, cause);
    }
}
