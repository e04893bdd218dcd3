package com.renrilor.android.edudentity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServiceName and ServiceType are required in the JSON; IsShared and ServiceId may be absent and
 * are then held as null.
 */
public class LinkedServiceInfo
{
    public String serviceName;
    public String serviceType;
    public Boolean isShared; //optional in the JSON
    public Integer serviceId; //optional in the JSON

    private static final String TAG = "com.renrilor.android.edudentity.LinkedServiceInfo";
    private static final String SERVICE_NAME_KEY = "ServiceName";
    private static final String SERVICE_TYPE_KEY = "ServiceType";
    private static final String IS_SHARED_KEY = "IsShared";
    private static final String SERVICE_ID_KEY = "ServiceId";

    //Build a new LinkedServiceInfo from a string (intended to be a JSON string)
    public LinkedServiceInfo(String json)
        throws JSONException
    {
        this(new JSONObject(json));
    }

    //Build a new LinkedServiceInfo from a JSONObject (likely derived from a string)
    public LinkedServiceInfo(JSONObject obj)
        throws JSONException
    {
        // A missing name or type throws JSONException, and the object is not built.
        this.serviceName = obj.getString(SERVICE_NAME_KEY);
        this.serviceType = obj.getString(SERVICE_TYPE_KEY);

        // A missing or non-boolean IsShared gives null instead of failing the whole parse.
        try {
            this.isShared = obj.getBoolean(IS_SHARED_KEY);
        }
        catch(JSONException jse) {
            this.isShared = null;
        }

        try {
           // A missing or non-numeric ServiceId gives null.
           this.serviceId = obj.getInt(SERVICE_ID_KEY);
        }
        catch(JSONException jse) {
            this.serviceId = null;
        }
    }

    //Build a LinkedService from fundamental values
    public LinkedServiceInfo(String serviceName, String serviceType, boolean isShared)
    {
        // serviceId stays null here, so getJSON leaves ServiceId out.
        this.serviceName = serviceName;
        this.serviceType = serviceType;
        this.isShared = isShared;
    }

    /**
     * Null optional fields are left out. Put with a null name or type removes that key, so the
     * output would not parse back through the JSON constructor.
     */
    public JSONObject getJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SERVICE_NAME_KEY, serviceName);
        obj.put(SERVICE_TYPE_KEY, serviceType);
        if (isShared != null) {
            obj.put(IS_SHARED_KEY, isShared.booleanValue());
        }
        if (serviceId != null) {
            obj.put(SERVICE_ID_KEY, serviceId.intValue());
        }
        return obj;
    }
}
