/*
 * Runs an HTTP request against a Valence endpoint. Each attempt asks the user context for an
 * authenticated URI, runs it through HttpTaskImpl, and wraps the reply with the context's
 * interpretation of the status and body. execute makes at most two attempts, and cancel() reaches
 * whichever attempt is current through the shared CancelManager.
 */
package com.renrilor.binder.android.importing;

import com.d2lvalence.idkeyauth.ID2LUserContext;
import com.renrilor.android.common.cancel.CancelManager;
import com.renrilor.android.common.cancel.Cancellable;
import com.renrilor.android.network.HttpParams;
import com.renrilor.android.network.HttpResult;
import com.renrilor.android.network.HttpTaskImpl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;

/**
    A Valence-authenticated HTTP task
 */
public class ValenceHttpTask implements Cancellable
{
    /**
     * Reply of one attempt; the body is decoded as UTF-8 once here, so callers and interpretResult
     * see the same text.
     */
    public static class ValenceCallResult
    {
        public final HttpResult httpResult;
        public final String responseBodyString;
        public final int interpretResult;

        public ValenceCallResult( final HttpResult httpResult, final ID2LUserContext userContext )
            throws UnsupportedEncodingException
        {
            this.httpResult = httpResult;
            responseBodyString = new String( httpResult.responseBody, "UTF-8" );
            interpretResult = userContext.interpretResult( httpResult.responseCode, responseBodyString );
        }
    }

    private final CancelManager _cancelManager = new CancelManager();

    private final HttpParams _params;
    private final ID2LUserContext _userContext;

    public ValenceHttpTask( final HttpParams params, final ID2LUserContext userContext )
    {
        _params = params;
        _userContext = userContext;
    }

    /**
     * When the first reply interprets as 3, the second reply is returned whatever it is; there is
     * never a third attempt.
     */
    public ValenceCallResult execute() throws IOException
    {
        ValenceCallResult reply = rawValenceCall();

        // Try the call once more when the user context reports result 3
        if ( reply.interpretResult == 3 )
        {
            reply = rawValenceCall();
        }

        return reply;
    }

    private ValenceCallResult rawValenceCall() throws IOException
    {
        final HttpParams authenticatedParams = authenticate();
        final HttpTaskImpl httpTask = new HttpTaskImpl( authenticatedParams );
        // Registered before execute so that a cancel() during the request reaches this task; on a
        // retry the new task replaces the first in the manager.
        _cancelManager.setCurrentOperation( httpTask );
        final HttpResult httpResult = httpTask.execute();
        return new ValenceCallResult( httpResult, _userContext );
    }

    /**
     * Builds a copy of the params with a URL authenticated by the user context.
     */
    private HttpParams authenticate() throws MalformedURLException
    {
        // The URI is built anew from _params.url on every attempt, so the retry does not reuse the
        // first attempt's URI. A null URI surfaces as MalformedURLException, which
        // ValidateLmsHostJob reports as MalformedHost.
        final URI  authenticatedUri = _userContext.createAuthenticatedUri( _params.url, _params.method );
        if( authenticatedUri == null )
        {
            throw new MalformedURLException();
        }

        final HttpParams authenticatedParams = new HttpParams( _params );
        authenticatedParams.url = authenticatedUri.toString();
        return authenticatedParams;
    }

    @Override
    public void cancel()
    {
        _cancelManager.cancel();
    }
}
