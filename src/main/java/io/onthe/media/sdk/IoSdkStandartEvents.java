package io.onthe.media.sdk;

/**
 * The standard events: a page view and a read.
 */
enum IoSdkStandartEvents {
    /**
     * Validator.validate gives EVENT_TYPE_ERROR for null instead of one of these.
     */
    PAGE_VIEW,
    READ
}
