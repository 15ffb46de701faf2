package io.onthe.media.sdk;

/**
 * Flags that the caller sets: the connection state and the debug logging of sent hits.
 */
class Settings {

    /**
     * Utils.isInternetConnectionAvailable returns this flag as set, in either state.
     */
    public static boolean isInternetConnected;

    public static boolean debugMode;
}
