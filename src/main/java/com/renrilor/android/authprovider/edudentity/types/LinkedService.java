/*
 * Models a service linked to the user, filled either by Gson from JSON keys such as ServiceId or
 * by createService for a new entry. An id of INVALID_ID marks a service without an assigned id,
 * and properties are added lazily, so the list may be null until the first add.
 */
package com.renrilor.android.authprovider.edudentity.types;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

/**
 * Services that are linked with our user.
 */
public class LinkedService {

    public static final int INVALID_ID = -1;
    @SerializedName("ServiceId")
    private int id = INVALID_ID; // set to -1 by default
    @SerializedName("ServiceName")
    private String name;
    @SerializedName("ServiceType")
    private String type;
    @SerializedName("Properties")
    private List<Properties> properties;

    /**
     * Package-private, so outside code creates instances through createService or Gson.
     */
    LinkedService() { }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<Properties> getProperties() {
        // May return null if no properties were parsed or added.
        return properties;
    }

    public void addProperty(Properties properties) {
        // The list is created on first use, so a service without properties serialises with no
        // Properties entry.
        if (this.properties == null) {
            this.properties = new LinkedList<>();
        }
        this.properties.add(properties);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Creates a local entry with only a name and a type and no properties.
     */
    public static LinkedService createService(String name, String type) {
        LinkedService linkedService = new LinkedService();
        linkedService.id = INVALID_ID;
        linkedService.name = name;
        linkedService.type = type;

        return linkedService;
    }

}
