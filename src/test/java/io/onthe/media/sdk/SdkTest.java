/*
 * Pins down the exact strings that the Utils query builders produce, the length limit, the order
 * in which Validator reports failures, the 15-minute visit rule, the saved init data and the hit
 * sending. Because the domain, the debug id and the user data are static, setUp resets them before
 * each test. The shared LinkedHashMap keeps the fields in a fixed order, so the expected strings
 * can be compared whole.
 */
package io.onthe.media.sdk;

import android.content.SharedPreferences;

import io.onthe.media.sdk.exception.IoSdkUrlTooLongException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /**
     * Sets the static project id 7 and key "key" that appear in every expected query.
     */
    private final UserData userData = new UserData("7", "key");
    private final RequireParams params = new RequireParams();
    /**
     * Insertion order decides the order of the pairs in the output, so a HashMap would make the
     * expected strings fail at random.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    @Before
    public void setUp() {
        // Reset each time, because one test sets the domain to null and others set a debug id.
        RequireParams.setDomain("d");
        RequireParams.setDebugId(null);
        params.setPreviousUrl("p");
        params.setReferrer("");
        fields.put("url", "u");
        fields.put("page", "t");
    }

    @Test
    public void standardQueryEncodesValues() throws Exception {
        RequireParams.setDebugId("dbg");
        fields.put("tags", new String[]{"a", ",:[]&|"});
        // Layout: ?k[]=project:event[pairs each ending in a comma]&s=key. A standard event starts
        // with pr, platform, referrer and domain, then the fields, then debug_id. Here ",:[]&|" is
        // encoded in full.
        assertEquals("?k[]=7:view[pr:p,platform:android,referrer:,domain:d,url:u,page:t,tags:a%7C%2C%3A%5B%5D%26%7C,debug_id:dbg,]&s=key",
                Utils.getQueryString(false, userData, params, "view", fields));
    }

    @Test
    public void readQueryTakesPreviousForReadAndFiltersKeys() throws Exception {
        RequireParams.setPreviousForRead("r");
        // With read set to true, pr is "r" from previousForRead and not "p". The key "_my-key1"
        // comes out as "mykey", and an empty array gives an empty value.
        assertEquals("?k[]=7:read[pr:r,platform:android,referrer:,domain:d,mykey:,]&s=key",
                Utils.getQueryString(true, userData, params, "read", Collections.singletonMap("_my-key1", (Object) new String[0])));
    }

    @Test
    public void extendedQueryFiltersEventName() throws Exception {
        RequireParams.setDebugId("dbg");
        // An extended query carries no pr, platform, referrer or domain. "_my-event2" is filtered
        // to "myevent" in the same way as keys.
        assertEquals("?k[]=7:myevent[url:u,page:t,debug_id:dbg,]&s=key", Utils.getExtendedQueryString(userData, "_my-event2", fields));
    }

    @Test
    public void timeQuery() throws Exception {
        // A time hit carries only the url, and its "/" becomes %2F.
        assertEquals("?k[]=7:time[url:a%2Fb,]&s=key", Utils.getTimeEventQuery("a/b", userData));
    }

    @Test
    public void errorQuery() throws Exception {
        // The code given becomes the event name and the message goes under title, with no trailing
        // comma.
        assertEquals("?k[]=7:500[title:a%3Ab]&s=key", Utils.getErrorQueryString(userData, "a:b", "500"));
    }

    @Test
    public void everyBuilderRejectsOver6000Characters() {
        // A string of 6000 characters; once it is in a query, every builder goes past the limit
        // and throws.
        String s = new String(new char[6000]);
        fields.put("x", s);
        assertThrows(IoSdkUrlTooLongException.class, () -> Utils.getQueryString(false, userData, params, "v", fields));
        assertThrows(IoSdkUrlTooLongException.class, () -> Utils.getExtendedQueryString(userData, "v", fields));
        assertThrows(IoSdkUrlTooLongException.class, () -> Utils.getTimeEventQuery(s, userData));
        assertThrows(IoSdkUrlTooLongException.class, () -> Utils.getErrorQueryString(userData, s, "1"));
    }

    @Test
    public void validatesEvents() {
        Validator validator = new Validator();
        assertEquals(ErrorCode.NO_ERROR, validator.validate(IoSdkStandartEvents.PAGE_VIEW, params, fields));
        assertEquals(ErrorCode.NO_ERROR, validator.validateExtendedParams("e", fields));
    }

    @Test
    public void validationReportsFirstFailureInOrder() {
        Validator v = new Validator();
        IoSdkStandartEvents e = IoSdkStandartEvents.READ;
        fields.remove("page");
        // Each later step adds a failure that outranks the ones already present. This shows the
        // order page title, then url, then additional field, then event type and require params.
        assertEquals(ErrorCode.PAGE_TITLE_ERROR, v.validate(e, params, fields));
        // A url given as an array is a url error, while arrays in other fields are allowed.
        fields.put("url", new String[]{"u"});
        assertEquals(ErrorCode.URL_ERROR, v.validate(e, params, fields));
        // An Integer is not accepted as a field value.
        fields.put("n", 1);
        assertEquals(ErrorCode.INVALID_ADDITIONAL_FIELD_ERROR, v.validate(e, params, fields));
        assertEquals(ErrorCode.INVALID_ADDITIONAL_FIELD_ERROR, v.validateExtendedParams("e", fields));
        assertEquals(ErrorCode.EVENT_TYPE_ERROR, v.validate(null, params, fields));
        assertEquals(ErrorCode.EVENT_TYPE_ERROR, v.validateExtendedParams(null, fields));
        RequireParams.setDomain(null);
        assertEquals(ErrorCode.REQUIRE_PARAMS_ERROR, v.validate(e, params, fields));
        // The message comes from RequireParams.validateBaseParams.
        assertEquals("domain is null", v.getLastErrorString());
    }

    @Test
    public void newVisitOnFirstRunAndAfter15Minutes() {
        VisitsChecker checker = new VisitsChecker(getApplication());
        // No stored time gives a new visit, and refreshState stores the current time.
        assertTrue(checker.check());
        checker.refreshState();
        assertFalse(checker.check());
        SharedPreferences preferences = getApplication().getSharedPreferences("shared_pref_io_sdk", 0);
        // 899000 ms, 14 min 59 s ago, is still the same visit, and exactly 900000 ms (15 min)
        // starts a new one.
        preferences.edit().putLong("visits_time", System.currentTimeMillis() - 899000).commit();
        assertFalse(checker.check());
        preferences.edit().putLong("visits_time", System.currentTimeMillis() - 900000).commit();
        assertTrue(checker.check());
    }

    @Test
    public void keepsInitData() {
        // Saved under a separate preferences name from the visit time. The project id and key come
        // from the static fields set by the UserData field above.
        Utils.saveInitData(getApplication(), "d", "dbg", true);
        SharedPreferences preferences = getApplication().getSharedPreferences("shared_pref_io_sdk_data", 0);
        assertEquals("7 key d dbg", preferences.getString("shared_key_project_id", null) + " " + preferences.getString("shared_key_user_key", null)
                + " " + preferences.getString("shared_key_domain", null) + " " + preferences.getString("shared_key_debug_id", null));
        assertTrue(preferences.getBoolean("shared_key_write_in_console", false));
        assertTrue(Utils.restored(getApplication()));
        Utils.clearInitData(getApplication());
        assertFalse(Utils.restored(getApplication()));
    }

    @Test
    public void sendsWholeHitUrl() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        String query = Utils.getTimeEventQuery("u", userData);
        assertEquals(200, Utils.getCommonApiInstance().sendHit(server.url("/&/") + query).execute().code());
        // The path matches exactly, so the query is sent as given after the host.
        assertEquals("/&/" + query, server.takeRequest().getPath());
        server.shutdown();
        // The common instance is reused, while getNewApiInstance builds a fresh one each time.
        assertSame(Utils.getCommonApiInstance(), Utils.getCommonApiInstance());
        assertNotSame(Utils.getCommonApiInstance(), Utils.getNewApiInstance());
    }

    @Test
    public void rebuildsAndSizesHits() {
        // The host prefix and the trailing &s= part are dropped, which leaves only the k[] query.
        assertEquals("?k[]=7:v[]", Utils.getBaseQuery("https://tt.onthe.io/&/?k[]=7:v[]&s=key"));
        // The expected 36 is written as 22 plus the lengths of the two arguments (4 and 2), plus 2
        // and 6.
        assertEquals(22 + 4 + 2 + 2 + 6, Utils.getPotentialQueryLength("?k[]", "pv"));
    }

    @Test
    public void connectionStateComesFromSettings() {
        // The result follows this flag, whatever the device's real network state is.
        Settings.isInternetConnected = true;
        assertTrue(Utils.isInternetConnectionAvailable(getApplication()));
        Settings.isInternetConnected = false;
        assertFalse(Utils.isInternetConnectionAvailable(getApplication()));
    }
}
