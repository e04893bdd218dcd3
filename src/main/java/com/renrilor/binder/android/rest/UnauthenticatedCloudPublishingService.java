/*
 * Declares a single Retrofit endpoint that runs asynchronously: getMimes returns at once, and its
 * result reaches the callback.
 */
package com.renrilor.binder.android.rest;

import com.renrilor.binder.android.rest.response.MimesResponse;

import retrofit.Callback;
import retrofit.http.GET;

public interface UnauthenticatedCloudPublishingService {

    @GET("/api/mimes")
    void getMimes(Callback<MimesResponse> callback);
}
