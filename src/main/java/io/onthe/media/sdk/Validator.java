/*
 * Checks event data before it is sent and returns the ErrorCode of the first failed check, or
 * NO_ERROR. On failure it stores a message that callers read through getLastErrorString.
 */
package io.onthe.media.sdk;

import java.util.Map;

class Validator {

    /**
     * Keeps the message from the most recent failure; a passing validation does not reset it.
     */
    private String lastErrorString = "";

    public Validator() {
    }

    /**
     * Checks run in order: base params, event, additional field types, then the url and page title
     * entries. additionalParams must be non-null here, since the url lookup dereferences it.
     */
    public ErrorCode validate(IoSdkStandartEvents eventType, RequireParams params, Map<String, Object> additionalParams) {
        if (!params.validateBaseParams()) {
            lastErrorString = params.getErrorString();
            return ErrorCode.REQUIRE_PARAMS_ERROR;
        }

        if (eventType == null) {
            lastErrorString = "Event is null";
            return ErrorCode.EVENT_TYPE_ERROR;
        }

        if (hasInvalidAdditionalFields(additionalParams)) {
            lastErrorString = "additional fields invalid params. Should be string or array of string";
            return ErrorCode.INVALID_ADDITIONAL_FIELD_ERROR;
        }

        // url and page must be single Strings; a String[] passes the type check above but fails
        // here.
        if (additionalParams.get(RequireParams.urlKey) == null || !(additionalParams.get(RequireParams.urlKey) instanceof String)) {
            lastErrorString = "url is null";
            return ErrorCode.URL_ERROR;
        }

        if (additionalParams.get(RequireParams.pageKey) == null || !(additionalParams.get(RequireParams.pageKey) instanceof String)) {
            lastErrorString = "page title is null";
            return ErrorCode.PAGE_TITLE_ERROR;
        }

        return ErrorCode.NO_ERROR;
    }

    /**
     * Checks only that the event is present and the field types are valid; a null map passes.
     */
    public ErrorCode validateExtendedParams(String event, Map<String, Object> additionalParams) {
        if (event == null) {
            lastErrorString = "even is null";
            return ErrorCode.EVENT_TYPE_ERROR;
        }

        if (hasInvalidAdditionalFields(additionalParams)) {
            lastErrorString = "additional fields invalid params. Should be string or array of string";
            return ErrorCode.INVALID_ADDITIONAL_FIELD_ERROR;
        }

        return ErrorCode.NO_ERROR;
    }

    /**
     * A null map counts as valid, while a null value fails both instanceof tests and makes the map
     * invalid.
     */
    private boolean hasInvalidAdditionalFields(Map<String, Object> additionalParams) {
        if (additionalParams == null) return false;
        for (String key : additionalParams.keySet()) {
            Object object = additionalParams.get(key);
            if (!(object instanceof String) && !(object instanceof String[])) {
                return true;
            }
        }
        return false;
    }

    public String getLastErrorString() {
        return lastErrorString;
    }
}
