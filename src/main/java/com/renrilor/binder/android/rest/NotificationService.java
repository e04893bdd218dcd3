/*
 * Declares the Retrofit endpoints that register and remove a device token for notifications; both
 * calls block and return a BaseResponse.
 */
package com.renrilor.binder.android.rest;

import com.renrilor.binder.android.rest.request.RegisterDeviceTokenBody;
import com.renrilor.binder.android.rest.response.BaseResponse;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.Query;

public interface NotificationService {

    @POST("/api/registerdevicetoken")
    BaseResponse registerDeviceToken(@Body RegisterDeviceTokenBody body);

    /**
     * Removal sends the token as a query parameter because this DELETE carries no body.
     */
    @DELETE("/api/registerdevicetoken")
    BaseResponse deregisterDeviceToken(@Query("devicetoken") String token);
}
