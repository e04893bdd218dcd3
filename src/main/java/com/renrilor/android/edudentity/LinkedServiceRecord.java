/*
 * Pairs a LinkedServiceInfo with a map of named string properties and converts both to and from
 * one JSON object. The info fields sit at the top level next to a "Properties" array of {"Name",
 * "Value"} objects.
 */
package com.renrilor.android.edudentity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedServiceRecord
{
    public LinkedServiceInfo info;
    public Map<String, String> properties;

    private final static String PROPERTIES_KEY = "Properties";
    private final static String NAME_KEY = "Name";
    private final static String VALUE_KEY = "Value";

    public LinkedServiceRecord(String s)
        throws JSONException
    {
        this(new JSONObject(s));
    }

    public LinkedServiceRecord(LinkedServiceInfo lsi, Map<String, String> props)
    {
        this.info = lsi;
        this.properties = props;
    }

    public LinkedServiceRecord(JSONObject obj)
        throws JSONException
    {
        info = new LinkedServiceInfo(obj);

        // getJSONArray throws if "Properties" is absent, so the array is required even though
        // IsShared and ServiceId are optional.
        JSONArray propsArray = obj.getJSONArray(PROPERTIES_KEY);

        properties = new HashMap<String, String>( propsArray.length() );
        for (int i = 0; i < propsArray.length(); i++) {
            JSONObject prop = propsArray.getJSONObject(i);
            String name = prop.getString(NAME_KEY);
            String value = prop.getString(VALUE_KEY);
            // If a name appears twice, the later value overwrites the earlier one.
            properties.put(name, value);
        }
    }

    public JSONObject getJSON() throws JSONException {
        // Properties are added to the object built by the info, so info and properties must both
        // be non-null.
        JSONObject obj = info.getJSON();
        JSONArray propsArray = new JSONArray();
        for(Map.Entry<String, String> p : properties.entrySet()) {
            JSONObject prop = new JSONObject();
            prop.put( NAME_KEY, p.getKey() );
            prop.put( VALUE_KEY, p.getValue() );
            propsArray.put(prop);
        }
        obj.put(PROPERTIES_KEY, propsArray);
        return obj;
    }
}
