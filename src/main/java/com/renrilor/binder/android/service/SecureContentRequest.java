package com.renrilor.binder.android.service;

import android.util.Log;

import com.renrilor.android.common.authprovider.AuthenticationProvider;
import com.renrilor.android.common.authprovider.UrlParameters;
import com.renrilor.binder.android.rest.data.SecureContent;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.rest.response.SecureContentResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Request secure content from the Binder server. This will retry the secure content request up to MAX_RETRIES times
 * while the server blocks it. Once obtained, it will download the content in a manner similar to DocumentRequest.
 */
public class SecureContentRequest extends ContentRequest
{

	private static final String TAG = "PurchasedContentRequest";

	// number of times to retry the content request before giving up
	private static final int MAX_RETRIES = 4;

	// number of milliseconds to wait between content requests
	// if content request is blocked by server rate limit
	private static final int SERVER_BLOCKED_WAIT = 15000;

	// server path to secure content request
	private static final String REQUEST_SECURE_CONTENT_PATH = "/api/securecontent/request/%s/%s";

	// server path to download secure content
	private static final String DOWNLOAD_SECURE_CONTENT_PATH = "/api/securecontent/download/%s";

	private final String mGuid, mVersion, mDeviceId;

	private final AuthenticationProvider mProvider;

	private final File mFile;

	public SecureContentRequest( String guid, String version, String deviceId, File file, AuthenticationProvider provider )
	{
		super( guid );
		mGuid = guid;
		mDeviceId = deviceId;
		mVersion = version;
		mProvider = provider;
		mFile = file;
	}

	/**
	 * Execute the secure content request. This will retry the secure content request up to MAX_RETRIES times
	 * while the server blocks it. Once obtained, it will download the content in a manner similar to DocumentRequest.
	 */
	@Override
	public ContentResponse execute() throws IOException, UnknownResponseException
	{
		try
		{
			SecureContent content = requestContent();
			// The download path is built from the ticket returned by the authorization request.
			String downloadPath = String.format( Locale.US, DOWNLOAD_SECURE_CONTENT_PATH, content.getTicket() );
			UrlParameters params = mProvider.createAuthenticatedUrl( downloadPath, "GET" );
			DocumentRequest request = new DocumentRequest( mGuid, params, mFile );
			request.setProgressListener( mListener );

			try
			{
				// Waits the server-supplied delay before downloading. If interrupted, the wait is
				// logged and the download starts early.
				Thread.sleep( content.getDelay() );
			}
			catch ( InterruptedException e )
			{
				Log.e( TAG, "Error while waiting for secure content to be prepared", e );
			}

			final ContentResponse response = request.execute();
			final ContentResponse.Builder builder = new ContentResponse.Builder( response );
			// The content key from the authorization is attached to the download response.
			builder.setKey( content.getKey() );
			return builder.build();
		}
		catch( TimeOutException e )
		{
			final ContentResponse.Builder builder = new ContentResponse.Builder( mGuid );
			builder.setStatus( Status.TIME_OUT );
			return builder.build();
		}
	}

	/**
	 * Request the secure GUID used for downloading secure content.
	 * Retries up to MAX_RETRIES times before giving up with a TimeOutException.
	 */
	private SecureContent requestContent() throws TimeOutException, IOException, UnknownResponseException
	{
		// Only BLOCKED replies count as retries. With MAX_RETRIES 4 that is at most 5 requests and
		// 4 waits of 15000 ms, about 60 s, before TimeOutException.
		int retries = 0;

		while ( true )
		{
			// The path and authenticated parameters are rebuilt on every attempt.
			final String requestPath = String.format( Locale.US, REQUEST_SECURE_CONTENT_PATH, mGuid, mVersion );
			final UrlParameters params = mProvider.createAuthenticatedUrl( requestPath, "GET" );
			params.addQueryParam( "deviceid" + "=" + mDeviceId );

			final HttpURLConnection connection = params.createConnection();
			final int response = connection.getResponseCode();

			// Any non-200 status fails at once. Only a BLOCKED code in a 200 body is retried.
			if ( response != HttpURLConnection.HTTP_OK )
			{
				throw new IOException( "Server returned unexpected response code: " + response );
			}

			final InputStream stream = connection.getInputStream();
			Gson gson = new Gson();
			SecureContentResponse res;
			try
			{
				res = gson.fromJson( new InputStreamReader( stream ), SecureContentResponse.class );

				switch ( res.getCode() )
				{
					case SUCCESS:
						Log.d( TAG, "Secure content authorization received! Proceeding with download" );
						return res.getSecureContent();

					case BLOCKED:
						if ( retries >= MAX_RETRIES )
						{
							throw new TimeOutException( "Maximum retries for secure content request has been reached for document " + mGuid
									+ "!" );
						}

						retries++;

						try
						{
							Thread.sleep( SERVER_BLOCKED_WAIT );
						}
						catch ( InterruptedException e )
						{
							Log.e( TAG, "Error waiting for secure content request retry", e );
						}
						// Leaves the switch only, so the loop sends the request again.
						break;

					default:
						Log.e( TAG, "Unknown server reply: " + res.getCodeString() );
						// The body code is logged above. The exception message carries the HTTP
						// status, which is always 200 at this point.
						throw new UnknownResponseException( "Error requesting secure content. Unknown server response " + response );
				}
			}
			catch ( JsonSyntaxException e )
			{
				// JSON parse failures are reported to callers as IOException.
				Log.e( TAG, "Failed to request secure content authorization.", e );
				throw new IOException( "Failed to request secure content authorization." );
			}
			catch ( JsonIOException e )
			{
				Log.e( TAG, "Error reading server JSON response.", e );
				throw new IOException( "Error reading server JSON response." );
			}
			catch ( BaseResponse.UnexpectedCodeException e )
			{
				Log.e( TAG, "Error reading server JSON response.", e );
				throw new UnknownResponseException( "Error requesting secure content. Unknown server response " + response );
			}
		}
	}
}
