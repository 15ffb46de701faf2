package io.onthe.media.sdk;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Sends a hit: the whole hit url, the tracking host's "/&/" prefix plus a query.
 */
interface ApiMethods {

    @GET
    Call<ResponseBody> sendHit(@Url String url);
}
