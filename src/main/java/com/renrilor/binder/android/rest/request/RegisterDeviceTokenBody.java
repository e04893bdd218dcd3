/*
 * Body for registering a push token. It always sends device type 2 and the token type from the GCM
 * config, and the caller supplies only the token itself.
 */
package com.renrilor.binder.android.rest.request;

import com.google.gson.annotations.SerializedName;

public class RegisterDeviceTokenBody
{
    @SerializedName("devicetoken")
    String deviceToken;

    @SerializedName("devicetype")
    final int deviceType;

    @SerializedName("tokentype")
    final int tokenType;

    public RegisterDeviceTokenBody(String deviceToken)
    {
        this.deviceType = 2;
        this.tokenType = com.renrilor.binder.android.Config.Gcm.TOKEN_TYPE;
        this.deviceToken = deviceToken;
    }
}
