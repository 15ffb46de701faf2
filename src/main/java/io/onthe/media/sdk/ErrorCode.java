package io.onthe.media.sdk;

/**
 * Result of Validator; the first failing check decides it.
 */
enum ErrorCode {
    NO_ERROR,
    /**
     * A RequireParams check failed; getLastErrorString then gives its message.
     */
    REQUIRE_PARAMS_ERROR,
    EVENT_TYPE_ERROR,
    INVALID_ADDITIONAL_FIELD_ERROR,
    URL_ERROR,
    PAGE_TITLE_ERROR
}
