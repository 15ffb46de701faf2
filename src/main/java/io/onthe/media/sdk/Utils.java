package io.onthe.media.sdk;

import android.content.Context;
import android.support.annotation.NonNull;

import io.onthe.media.sdk.exception.IoSdkUrlTooLongException;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

class Utils {

    /**
     * Created on the first getCommonApiInstance call and then reused by every later call.
     */
    private static ApiMethods COMMON_API_INSTANCE;

    /**
     * isRead chooses the "pr" value: the static RequireParams.getPreviousForRead() when true,
     * otherwise params.getPreviousUrl(). Every pair, including the last, ends with a comma, so the
     * bracket closes after a trailing comma, as in "...domain:x,]&s=key".
     */
    public static String getQueryString(boolean isRead, @NonNull UserData userData, @NonNull RequireParams params, String event, Map<String, Object> additionalParams) throws IoSdkUrlTooLongException {
        StringBuilder query = new StringBuilder("?k[]=");

        // The event is appended as given, while getExtendedQueryString first strips it to letters
        // and underscores.
        query.append(UserData.getUserProjectId()).append(":")
                .append(event)
                .append("[");

        if (isRead) {
            query.append("pr:").append(ValueEncoder.enc(RequireParams.getPreviousForRead())).append(",");
        } else {
            query.append("pr:").append(ValueEncoder.enc(params.getPreviousUrl())).append(",");
        }

        // Platform is appended without encoding; referrer and domain are encoded.
        query.append("platform:").append(params.getPlatform()).append(",")
                .append("referrer:").append(ValueEncoder.enc(params.getReferrer())).append(",")
                .append("domain:").append(ValueEncoder.enc(params.getDomain())).append(",");

        if (additionalParams != null) {
            for (String key : additionalParams.keySet()) {
                Object obj = additionalParams.get(key);
                StringBuilder value = new StringBuilder();
                // A String[] is joined with "|", so {"a","b"} gives "a|b" and an empty array gives
                // "". Any other value is cast to String, so only the types that
                // Validator.hasInvalidAdditionalFields accepts get through without a
                // ClassCastException.
                if (obj instanceof String[]) {
                    String[] strings = (String[]) obj;
                    for (String s : strings) {
                        value.append(s).append("|");
                    }
                    if (value.length() > 0)
                        value.deleteCharAt(value.length() - 1);
                } else {
                    value.append((String)obj);
                }
                // Strips every character but letters and underscores, and a leading underscore.
                key = key.replaceAll("([^a-zA-Z_]|^_)","");
                // Keys are stripped but not encoded, and two keys can strip to the same text: "a1"
                // and "a" both become "a" and both appear.
                query.append(key).append(":")
                        .append(ValueEncoder.enc(value.toString()))
                        .append(",");
            }
        }

        // debug_id is added only when params has one set.
        if (params.getDebugId() != null) {
            query.append("debug_id:").append(ValueEncoder.enc(params.getDebugId())).append(",");
        }

        query.append("]&s=").append(UserData.getUserKey());

        // The limit counts only the query itself, including "?k[]=", and not any host prefix.
        if (query.length() > 6000) {
            throw new IoSdkUrlTooLongException("Url max count=6000");
        }

        return query.toString();
    }

    /**
     * Same layout as getQueryString but without pr, platform, referrer and domain. event must be
     * non-null, because replaceAll is called on it; "my-event" becomes "myevent".
     */
    public static String getExtendedQueryString(@NonNull UserData userData, String event, Map<String, Object> additionalParams) throws IoSdkUrlTooLongException {
        StringBuilder query = new StringBuilder("?k[]=");

        event = event.replaceAll("([^a-zA-Z_]|^_)","");
        query.append(UserData.getUserProjectId()).append(":")
                .append(event)
                .append("[");

        if (additionalParams != null) {
            for (String key : additionalParams.keySet()) {
                Object obj = additionalParams.get(key);
                StringBuilder value = new StringBuilder();
                if (obj instanceof String[]) {
                    String[] strings = (String[]) obj;
                    for (String s : strings) {
                        value.append(s).append("|");
                    }
                    if (value.length() > 0)
                        value.deleteCharAt(value.length() - 1);
                } else {
                    value.append((String)obj);
                }
                key = key.replaceAll("([^a-zA-Z_]|^_)","");
                query.append(key).append(":")
                        .append(ValueEncoder.enc(value.toString()))
                        .append(",");
            }
        }

        // The debug id comes from a newly constructed RequireParams, not from an instance passed
        // in by the caller.
        RequireParams params = new RequireParams();

        if (params.getDebugId() != null) {
            query.append("debug_id:").append(ValueEncoder.enc(params.getDebugId())).append(",");
        }

        query.append("]&s=").append(UserData.getUserKey());

        if (query.length() > 6000) {
            throw new IoSdkUrlTooLongException("Url max count=6000");
        }

        return query.toString();
    }

    /**
     * Builds a fixed "time" event whose only pair is the encoded url:
     * "?k[]=<project>:time[url:<enc>,]&s=<key>".
     */
    public static String getTimeEventQuery(String url, @NonNull UserData userData) throws IoSdkUrlTooLongException {
        StringBuilder query = new StringBuilder("?k[]=");

        query.append(UserData.getUserProjectId()).append(":")
                .append("time")
                .append("[url:").append(ValueEncoder.enc(url)).append(",")
                .append("]&s=").append(UserData.getUserKey());

        if (query.length() > 6000) {
            throw new IoSdkUrlTooLongException("Url max count=6000");
        }

        return query.toString();
    }

    /**
     * code is used as the event name, unencoded. The bracket holds only title, with no trailing
     * comma, unlike the other builders.
     */
    public static String getErrorQueryString(@NonNull UserData userData, String error, String code) throws IoSdkUrlTooLongException {
        StringBuilder query = new StringBuilder("?k[]=");

        query.append(UserData.getUserProjectId()).append(":")
                .append(code)
                .append("[title:").append(ValueEncoder.enc(error)).append("]")
                .append("&s=")
                .append(UserData.getUserKey());

        if (query.length() > 6000) {
            throw new IoSdkUrlTooLongException("Url max count=6000");
        }

        return query.toString();
    }

    /**
     * context is ignored; the result is whatever Settings.isInternetConnected holds.
     */
    public static boolean isInternetConnectionAvailable(Context context) {
        return Settings.isInternetConnected;
    }

    public static ApiMethods getCommonApiInstance() {
        if (COMMON_API_INSTANCE == null) {
            COMMON_API_INSTANCE = createApiInstance();
        }
        return COMMON_API_INSTANCE;
    }

    /**
     * Returns a separate client on each call instead of the cached one.
     */
    public static ApiMethods getNewApiInstance() {
        return createApiInstance();
    }

    public static String getBaseQuery(String oldQuery) {
        String baseQuery = oldQuery;
        baseQuery = baseQuery.replaceFirst("https://tt.onthe.io/&/", "");
        baseQuery = baseQuery.replaceFirst("&s=.+", "");
        return baseQuery;
    }

    /**
     * Read, write and connect timeouts are each 3 seconds. Request and response bodies are logged
     * only when Settings.debugMode is set.
     */
    private static ApiMethods createApiInstance() {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .readTimeout(3L, TimeUnit.SECONDS)
                .writeTimeout(3L, TimeUnit.SECONDS)
                .connectTimeout(3L, TimeUnit.SECONDS);

        if (Settings.debugMode) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            client.addInterceptor(interceptor);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://tt.onthe.io")
                .client(client.build())
                .build();
        return retrofit.create(ApiMethods.class);
    }

    /**
     * Stores the project id and user key from UserData together with the given values. It also
     * sets shared_key_data_saved to true, which restored() reads; apply() writes in the
     * background.
     */
    public static void saveInitData(Context context, String domain, String debugId, boolean isConsoleLogging) {
        context.getSharedPreferences("shared_pref_io_sdk_data", Context.MODE_PRIVATE).edit()
                .putString("shared_key_project_id", UserData.getUserProjectId())
                .putString("shared_key_user_key", UserData.getUserKey())
                .putString("shared_key_domain", domain)
                .putString("shared_key_debug_id", debugId)
                .putBoolean("shared_key_write_in_console", isConsoleLogging)
                .putBoolean("shared_key_data_saved", true)
                .apply();
    }

    /**
     * Clears every key in that file, including the saved flag, so restored() returns false
     * afterwards.
     */
    public static void clearInitData(Context context) {
        context.getSharedPreferences("shared_pref_io_sdk_data", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static boolean restored(Context context) {
        return context.getSharedPreferences("shared_pref_io_sdk_data", Context.MODE_PRIVATE).getBoolean("shared_key_data_saved", false);
    }

    /**
     * Adds up the prefix (22 chars), the query, "&/", pv and "&s=" plus the key. A 100-char query,
     * a 10-char pv and an 8-char key give 22+100+2+10+11=145.
     */
    public static int getPotentialQueryLength(String query, String pv) {
        // пытаемся воссоздать необходимые параметры:
        return "https://tt.onthe.io/&/".length() + query.length() + "&/".length() + pv.length()
                + ("&s=" + UserData.getUserKey()).length();
    }
}
