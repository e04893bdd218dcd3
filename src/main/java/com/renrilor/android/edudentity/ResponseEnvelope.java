/*
 * Generic wrapper for server JSON replies: a status string, an optional sub-status and message,
 * and a typed Data payload. The constants name the known status and sub-status values. fromJson
 * lets Gson fill the public fields by their exact names, so the caller must pass the full generic
 * Type for Data to be built as DATA. A Gson TypeToken is one way to get that Type.
 */
package com.renrilor.android.edudentity;

import com.google.gson.Gson;

import java.lang.reflect.Type;

@Deprecated
public class ResponseEnvelope<DATA>
{
	public static final String STATUS_SUCCESS = "Success";
	public static final String STATUS_ERROR = "Error";
	public static final String STATUS_VALIDATION_ERROR = "ValidationError";
	public static final String STATUS_NOT_AVAILABLE = "NotAvailable";
	public static final String STATUS_NOT_FOUND = "NotFound";
	public static final String STATUS_NOT_AUTHORIZED = "NotAuthorized";
	
	public static final String SUBSTATUS_SERVICE_NOT_FOUND = "ServiceNotFound";
	public static final String SUBSTATUS_USER_NOT_FOUND = "UserNotFound";
	public static final String SUBSTATUS_INVALID_CREDENTIALS = "InvalidCredentials";
	public static final String SUBSTATUS_CREDENTIALS_LOCKED = "CredentialsLocked";
	public static final String SUBSTATUS_EMAIL_ALREADY_REGISTERED = "EmailAlreadyRegistered";
	public static final String SUBSTATUS_EMAIL_NOT_FOUND = "EmailNotFound";
	public static final String SUBSTATUS_EMAIL_NOT_VERIFIED = "EmailNotVerified";
	public static final String SUBSTATUS_INVALID_SIGNATURE = "InvalidSignature";
	public static final String SUBSTATUS_INVALID_REQUEST = "InvalidRequest";
	public static final String SUBSTATUS_TIMESTAMP_OUT_OF_RANGE = "TimestampOutOfRange";
	public static final String SUBSTATUS_USER_HAS_NOT_ACCEPTED_TERMS_OF_SERVICE = "UserHasNotAcceptedTermsOfService";

	public String Status;
	public String SubStatus;
	public String Message;
	public DATA Data;
	
	public static <T> ResponseEnvelope<T> fromJson(String jsonStr, Type type) {
		return new Gson().fromJson(jsonStr, type);
	}
	
	public Boolean success() {
		// Only Status is checked, by exact case-sensitive match with "Success". Status must be
		// non-null, which a reply without that field would not give.
		return Status.equals(STATUS_SUCCESS);
	}
}
