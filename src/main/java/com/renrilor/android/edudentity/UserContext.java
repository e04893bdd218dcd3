/*
 * Declares what a signed-in user's session provides: the login result and user info, access
 * tokens, create-read-update-delete calls for linked services, token expiry, and the
 * terms-of-service check, fetch and accept. Most remote calls return a ResponseEnvelope and
 * declare I/O and login failures.
 */
package com.renrilor.android.edudentity;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@Deprecated
public interface UserContext {

    /**
     * These are fixed literals rather than TAG-derived names, so senders and receivers must match
     * the strings exactly.
     */
    public static final String TERMS_OF_SERVICE_ACCEPTED_ACTION =
            "com.renrilor.android.edudentity.terms_of_service_accepted_action";

    public static final String USER_MUST_ACCEPT_TERMS_OF_SEVICE_ACTION =
            "com.renrilor.android.edudentity.user_must_accept_terms_of_sevice_action";


    public LoginResponse loginResponse();

    public UserInfo userInfo();

    public String getCurrentToken();

    /**
     * Unlike getCurrentToken, these declare IOException and LoginFailedException, so callers must
     * handle network and login failure.
     */
    public String getToken()
            throws IOException, AppContext.LoginFailedException;

    public String forceRefreshToken()
            throws IOException, AppContext.LoginFailedException;

    public ResponseEnvelope<List<LinkedServiceRecord>> getLinkedServices()
            throws IOException, JSONException, AppContext.LoginFailedException;

    public ResponseEnvelope<ServiceIdResponse> addLinkedService(
            LinkedServiceRecord linkedServiceRecord)
            throws IOException, JSONException, AppContext.LoginFailedException;

    public ResponseEnvelope<Void> updateLinkedService(
            int linkedServiceId,
            Map<String, String> updates)
            throws IOException, JSONException, AppContext.LoginFailedException;

    public ResponseEnvelope<Void> deleteLinkedService(int linkedServiceId)
            throws IOException, JSONException, AppContext.LoginFailedException;

    public Date accessTokenExpiryTime();

    public boolean userMustAcceptTermsOfService();

    /**
     * The dialog reads success() false as a server refusal and shows Message, and shows thrown
     * exceptions separately.
     */
    public ResponseEnvelope<TermsOfService> getTermsOfService()
            throws IOException, AppContext.LoginFailedException;

    public ResponseEnvelope<Void> acceptTermsOfService()
            throws IOException, AppContext.LoginFailedException;

}
