/*
 * Shows an app's use of the SDK from start to end. It first sets the static user data, domain and
 * debug id. It then validates a page view with and without a title and builds its query. If the
 * connection flag allows, it sends that query to a local mock server. Last, it prints the visit
 * check around refreshState and the saved init data around a clear. The static setup must come
 * first, because validation and query building read it.
 */
package io.onthe.media.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does with the SDK, printed: mvn -B test -Dtest=Example. A MockWebServer on loopback
 * stands in for the tracking server.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The constructor writes static fields, so creating this object is what gives every query
        // its project id and key.
        UserData userData = new UserData("42", "user-key");
        RequireParams.setDomain("example.com");
        RequireParams.setDebugId("debug-1");
        RequireParams params = new RequireParams();
        params.setPreviousUrl("https://example.com/");
        // An empty referrer passes validation and a null one would not.
        params.setReferrer("");
        // isInternetConnectionAvailable reads this flag, so without it the send below is skipped.
        Settings.isInternetConnected = true;

        Map<String, Object> additionalParams = new HashMap<>();
        additionalParams.put(RequireParams.urlKey, "https://example.com/news/1");
        additionalParams.put(RequireParams.pageKey, "News, day 1");
        // As SdkTest shows, an array value becomes its elements joined by an encoded |, here
        // sport%7Ccity.
        additionalParams.put("tags", new String[]{"sport", "city"});
        Validator validator = new Validator();
        System.out.println(validator.validate(IoSdkStandartEvents.PAGE_VIEW, params, additionalParams));
        // A copy, so removing the title leaves the first map whole for the query below.
        Map<String, Object> noTitle = new HashMap<>(additionalParams);
        noTitle.remove(RequireParams.pageKey);
        // Missing the page key, this gives PAGE_TITLE_ERROR.
        System.out.println(validator.validate(IoSdkStandartEvents.PAGE_VIEW, params, noTitle) + ": " + validator.getLastErrorString());

        // false marks a non-read event, so pr takes the previous url and not previousForRead.
        String query = Utils.getQueryString(false, userData, params, "pageview", additionalParams);
        System.out.println(query);
        if (Utils.isInternetConnectionAvailable(context)) {
            MockWebServer server = new MockWebServer();
            server.enqueue(new MockResponse());
            // The server's "/&/" url plus the query is the whole hit url that sendHit expects.
            int code = Utils.getCommonApiInstance().sendHit(server.url("/&/") + query).execute().code();
            System.out.println(code + " " + server.takeRequest().getPath());
            server.shutdown();
        }

        VisitsChecker visitsChecker = new VisitsChecker(context);
        // With no stored visit time this is true, and after refreshState it is false.
        System.out.println("new visit: " + visitsChecker.check());
        visitsChecker.refreshState();
        System.out.println("new visit after refresh: " + visitsChecker.check());

        // Also stores the project id and user key from UserData, so restored turns true and turns
        // false again after the clear.
        Utils.saveInitData(context, "example.com", "debug-1", false);
        System.out.println("restored: " + Utils.restored(context));
        Utils.clearInitData(context);
        System.out.println("restored after clear: " + Utils.restored(context));
    }
}
