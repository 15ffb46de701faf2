package io.onthe.media.sdk;

/**
 * The project id and the user key that every query carries.
 */
class UserData {

    private static String userProjectId;
    private static String userKey;

    /**
     * The constructor overwrites the static values, so the last UserData built applies to every
     * query.
     */
    public UserData(String userProjectId, String userKey) {
        UserData.userProjectId = userProjectId;
        UserData.userKey = userKey;
    }

    public static String getUserProjectId() {
        return userProjectId;
    }

    public static String getUserKey() {
        return userKey;
    }
}
