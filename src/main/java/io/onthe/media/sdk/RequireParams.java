/*
 * Holds the fields that every standard event needs and checks that none is null before a hit is
 * built. The domain, the debug id and the previous url for reads are static, so they are shared by
 * every instance. The previous url and the referrer belong to each instance. Set the domain first,
 * or validateBaseParams fails for every instance.
 */
package io.onthe.media.sdk;

/**
 * The fields of a standard event; the domain and the debug id are given once at initialisation.
 */
class RequireParams {

    public static final String urlKey = "url";
    public static final String pageKey = "page";

    /**
     * Static, so setDomain(null) makes validation fail on every instance until a domain is set
     * again.
     */
    private static String domain;
    private static String debugId;
    /**
     * As SdkTest's read query shows, a read hit puts this in its pr field in place of previousUrl.
     */
    private static String previousForRead;

    private String previousUrl;
    private String referrer;
    /**
     * Keeps the message of the last failure; a call that passes does not reset it.
     */
    private String errorString = "";

    public RequireParams() {
    }

    // An empty previous url or referrer passes, as a first page has neither.
    public boolean validateBaseParams() {
        // Checks run in the order previous url, referrer, domain, and the first null one sets the
        // message.
        if (previousUrl == null) {
            errorString = "previous url is null";
            return false;
        }
        if (referrer == null) {
            errorString = "referrer is null";
            return false;
        }
        if (domain == null) {
            errorString = "domain is null";
            return false;
        }
        return true;
    }

    public String getErrorString() {
        return errorString;
    }

    public static void setDomain(String domain) {
        RequireParams.domain = domain;
    }

    public static void setDebugId(String debugId) {
        RequireParams.debugId = debugId;
    }

    public static void setPreviousForRead(String previousForRead) {
        RequireParams.previousForRead = previousForRead;
    }

    public static String getPreviousForRead() {
        return previousForRead;
    }

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getPreviousUrl() {
        return previousUrl;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getDomain() {
        return domain;
    }

    public String getDebugId() {
        return debugId;
    }

    /**
     * Fixed value that every standard query carries as platform:android.
     */
    public String getPlatform() {
        return "android";
    }
}
