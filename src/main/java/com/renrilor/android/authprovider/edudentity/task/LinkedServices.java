package com.renrilor.android.authprovider.edudentity.task;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.response.LinkedServiceIdResponse;
import com.renrilor.android.authprovider.edudentity.response.LinkedServicesListResponse;
import com.renrilor.android.authprovider.edudentity.types.LinkedService;
import com.renrilor.android.authprovider.edudentity.types.Properties;
import com.renrilor.android.common.authprovider.UrlParameters;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

/**
 * A Convenience class to exercise the Linked Services of the
 * Edudentity service, or wrapping other API requests which may
 * generically be associated with them
 */
public class LinkedServices {

    /**
     * Gson is shared by every task. It is used here only through fromJson.
     */
    private static final Gson sGson = new Gson();

    private static final String PATH_SERVICES = "/api/v2/services/";
    /**
     * Paths are formatted with Locale.US so %d always gives ASCII digits. For example, id 42 gives
     * "/api/v2/services/42".
     */
    private static final String PATH_SERVICE = PATH_SERVICES + "%d";
    private static final String PATH_USE = PATH_SERVICE + "/use";

    /**
     * Retrieve a list of all Linked Services for a given user.
     * Must check response for possible failures
     */
    public static class List extends EdudentityTask<LinkedServicesListResponse> {
        public List(EdudentityAuthenticationProvider authProvider) {
            super(authProvider);
        }

        @Override
        public LinkedServicesListResponse getResponse() throws IOException {
            // List, Get and Delete send no body and use read. Create and Update send JSON through
            // writeJson.
            final UrlParameters url = authProvider.createAuthenticatedUrl(PATH_SERVICES, "GET");
            String body = UrlParamUtils.read(url);
            // The result is null if the body is empty.
            return sGson.fromJson(body, LinkedServicesListResponse.class);
        }
    }

    /**
     * Retrieve a Linked Service for a given user.
     * Must check response for possible failures
     */
    public static class Get extends EdudentityTask<LinkedServiceIdResponse> {
        private final int serviceId;

        /**
         * Create a query for the linked service with the given id
         * @param authProvider
         * @param serviceId
         */
        public Get(EdudentityAuthenticationProvider authProvider, int serviceId) {
            super(authProvider);
            this.serviceId = serviceId;
        }

        @Override
        public LinkedServiceIdResponse getResponse() throws IOException {
            // Locale.US keeps the id in ASCII digits whatever the device locale is.
            final String path = String.format(Locale.US, PATH_SERVICE, serviceId);
            final UrlParameters url = authProvider.createAuthenticatedUrl(path, "GET");
            String body = UrlParamUtils.read(url);
            return sGson.fromJson(body, LinkedServiceIdResponse.class);
        }
    }

    /**
     * Convenience class that wraps the data of a linked service. Anytime you need to
     * create a new linked service this would be handy to use.
     */
    public static class Create extends EdudentityTask<LinkedServiceIdResponse> {
        private final String service;

        /**
         * Constructs an request to the server with a JSON string
         * @param authProvider
         * @param service String in a JSON format
         */
        public Create(EdudentityAuthenticationProvider authProvider, String service) {
            super(authProvider);
            this.service = service;
        }

        /**
         * Constructs an request to the server with a Linked Service object
         * which will intern be converted to a JSON string.
         * @param authProvider
         * @param service
         */
        public Create(EdudentityAuthenticationProvider authProvider, LinkedService service) {
            // service must not be null, because toJson is called before the task exists.
            this(authProvider, service.toJson());
        }

        @Override
        public LinkedServiceIdResponse getResponse() throws IOException {
            final UrlParameters url = authProvider.createAuthenticatedUrl(PATH_SERVICES, "POST");
            // The JSON string is sent as given, without any check.
            String body = UrlParamUtils.writeJson(url, service);
            return sGson.fromJson(body, LinkedServiceIdResponse.class);
        }
    }

    /**
     * Convenience class that wraps the data of a linked service. Anytime you need to
     * update a linked service call this and give it a list of types. This will then go call the server.
     * This may fail if the linked service id is not found.
     * Check the response for if it is a successful or for a failure message
     */
    public static class Update extends EdudentityTask<LinkedServiceIdResponse> {
        /**
         * The parameter type is written as java.util.List because the nested List task class
         * shadows the simple name inside LinkedServices.
         */
        private int serviceId;
        private String request;

        /**
         * Constructs a request to the server that sets the properties
         * of the linked service, converted to a JSON string.
         * @param authProvider
         * @param service the linked service id
         * @param types the properties to set
         */
        public Update(EdudentityAuthenticationProvider authProvider, int service, java.util.List<Properties> types) {
            super(authProvider);
            this.serviceId = service;

            Gson gson = new Gson();
            JsonElement propertiesJson = gson.toJsonTree(types);

            JsonObject obj = new JsonObject();
            obj.add("Properties", propertiesJson);

            // The request body is fixed at construction as {"Properties":[...]}, so later changes
            // to types are not sent. A null types gives "Properties":null.
            request = obj.toString();

        }

        @Override
        public LinkedServiceIdResponse getResponse() throws IOException {
            final String path = String.format(Locale.US, PATH_SERVICE, serviceId);
            final UrlParameters url = authProvider.createAuthenticatedUrl(path, "PUT");
            String body = UrlParamUtils.writeJson(url, request);
            return sGson.fromJson(body, LinkedServiceIdResponse.class);
        }
    }

    /**
     * Delete a Linked Service for a given user.
     * Must check response for possible failures
     */
    public static class Delete extends EdudentityTask<LinkedServiceIdResponse> {
        private final int serviceId;

        /**
         * Create a delete request for the linked service with the given id
         * @param authProvider
         * @param serviceId
         */
        public Delete(EdudentityAuthenticationProvider authProvider, int serviceId) {
            super(authProvider);
            this.serviceId = serviceId;
        }

        @Override
        public LinkedServiceIdResponse getResponse() throws IOException {
            final String path = String.format(Locale.US, PATH_SERVICE, serviceId);
            // DELETE uses read because the request sends no body.
            final UrlParameters url = authProvider.createAuthenticatedUrl(path, "DELETE");
            String body = UrlParamUtils.read(url);
            return sGson.fromJson(body, LinkedServiceIdResponse.class);
        }
    }

    /**
     * This holds only the nested task classes and is never instantiated.
     */
    private LinkedServices() {
    }
}
