/*
 * Checks whether a user-entered address belongs to a supported LMS. execute pulls a host out of
 * the entry and, if the device is online, makes an anonymous GET to the versions endpoint. It
 * reads the reply as a list of product codes with their supported versions and requires each
 * ValenceApi constant's product code and version to appear in it. Every outcome, including parse
 * and network failures, becomes an LmsHostValidationStatus returned together with the host.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;
import android.text.TextUtils;

import com.d2lvalence.idkeyauth.ID2LAppContext;
import com.d2lvalence.idkeyauth.ID2LUserContext;
import com.renrilor.android.network.HttpParams;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.importing.ValenceHttpTask.ValenceCallResult;
import com.renrilor.binder.android.rest.ValenceApi;
import com.renrilor.binder.android.util.AsyncJobManager;
import com.renrilor.binder.android.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.inject.Inject;

/**
 * Determines if an LMS Host is supported by the app, by checking the API versions it reports.
 */
public class ValidateLmsHostJob implements AsyncJobManager.Job<LmsHostValidationResult>
{
    private static final String VERSIONS_PATH = "/d2l/api/versions/";
    private static final boolean ENCRYPTED = true;
    final String VERSIONS_METHOD = "GET";

    @Inject protected ID2LAppContext _d2lAppContext;

    private final Context _context;
    private final String _lmsHostSpec;

    public ValidateLmsHostJob( final Context context, final String lmsHostSpec )
    {
        _context = context;
        _lmsHostSpec = lmsHostSpec;
        // Injection must happen here, before execute, because createAnonymousUserContext
        // dereferences _d2lAppContext.
        BinderApplication.get( _context ).getObjectGraph().inject( this );
    }

    @Override
    public LmsHostValidationResult execute()
    {
        final String lmsHost = extractHost();
        final LmsHostValidationStatus status = validateHost( lmsHost );
        return new LmsHostValidationResult( lmsHost, status );
    }

    /**
     * Validates the LMS Host, returning the appropriate status.
     */
    private LmsHostValidationStatus validateHost( final String lmsHost )
    {
        // Order matters: an unparseable entry is reported as MalformedHost even when the device is
        // offline.
        if( lmsHost == null )
        {
            return LmsHostValidationStatus.MalformedHost;
        }

        if( !NetworkUtils.isNetworkConnected( _context ) )
        {
            return LmsHostValidationStatus.Offline;
        }

        try
        {
            final ID2LUserContext userContext = createAnonymousUserContext( lmsHost );
            final ValenceCallResult result = versionsCall( userContext );
            return getLmsHostValidationStatus( result );
        }
        catch( final MalformedURLException e )
        {
            // Reached by a bad host and also by a null URI from createAuthenticatedUri inside
            // ValenceHttpTask.
            return LmsHostValidationStatus.MalformedHost;
        }
        catch( final IOException e )
        {
            // Any other IOException, including a failed UTF-8 decode of the reply, is treated as a
            // network error.
            return LmsHostValidationStatus.NetworkError;
        }
    }

    /**
     * Extracts an LMS Host from the Url Specification entered by the user.
     */
    private String extractHost()
    {
        String lmsHost = extractHost( _lmsHostSpec );

        // no scheme given, so try again with one
        if( lmsHost == null )
        {
            lmsHost = extractHost( "http://" + _lmsHostSpec );
        }

        return lmsHost;
    }

    /**
     * Extract the host from the LMS URL, or {@code null} if there is no host specification.
     */
    private static String extractHost( final String lmsUrl )
    {
        try
        {
            final String host = new URL( lmsUrl ).getHost();
            // A URL that parses but has an empty host is treated like a parse failure.
            if( !TextUtils.isEmpty( host ) )
            {
                return host;
            }
        }
        catch( final MalformedURLException e )
        {
        }

        return null;
    }

    private ID2LUserContext createAnonymousUserContext( final String lmsHost )
    {
        return _d2lAppContext.createAnonymousUserContext( lmsHost, 443, ENCRYPTED );
    }

    private ValenceCallResult versionsCall( final ID2LUserContext userContext ) throws IOException
    {
        final HttpParams versionsCall = new HttpParams( VERSIONS_PATH, VERSIONS_METHOD );
        // Certificate checks stay on for this anonymous probe.
        versionsCall.acceptAllSslCertificates = false;
        return new ValenceHttpTask( versionsCall, userContext ).execute();
    }

    private LmsHostValidationStatus getLmsHostValidationStatus( final ValenceCallResult result )
    {
        // Only codes 1 and 4 have a special meaning here. Any other interpretation, including the
        // value that triggers ValenceHttpTask's retry, means the host is not treated as an LMS.
        switch ( result.interpretResult )
        {
            case 1:                 // success
                return getLmsHostValidationStatusFromSuccessfulCall( result );
            case 4:                 // Manage Extensibility Permission Denied
                return LmsHostValidationStatus.ManageExtensibilityOff;
            default:
                return LmsHostValidationStatus.NotLms;
        }
    }

    private LmsHostValidationStatus getLmsHostValidationStatusFromSuccessfulCall( final ValenceCallResult result )
    {
        try
        {
            final Gson gson = new Gson();
            final ProductVersionsList productVersions =
                gson.fromJson( result.responseBodyString, ProductVersionsList.class );
            // Gson returns null for an empty body, which is reported as NotLms instead of failing
            // later.
            if( productVersions == null )
            {
                return LmsHostValidationStatus.NotLms;
            }
            // Rejecting null entries or a null SupportedVersions here also keeps
            // getProductCodeToSupportedVersionsMap from building a HashSet from null.
            for( final ProductVersions versions : productVersions )
            {
                if( versions == null || versions.supportedVersions == null )
                {
                    return LmsHostValidationStatus.NotLms;
                }
            }
            return supportsRequiredAPIs( productVersions ) ? LmsHostValidationStatus.Success :
                    LmsHostValidationStatus.UnsupportedLms;
        }
        catch( final JsonSyntaxException t )
        {
            return LmsHostValidationStatus.NotLms;
        }
    }

    private boolean supportsRequiredAPIs( final ProductVersionsList productVersions )
    {
        final HashMap<String, HashSet<String>> productCodeToSupportedVersionsMap =
            getProductCodeToSupportedVersionsMap( productVersions );

        // Every ValenceApi constant must be met. For example, an API with productCode 'x' and
        // version '1.0' needs an entry whose ProductCode is 'x' and whose SupportedVersions
        // include '1.0'. An empty reply list therefore fails unless ValenceApi has no constants.
        for( final ValenceApi api : ValenceApi.values()  )
        {
            final HashSet<String> supportedVersions = productCodeToSupportedVersionsMap.get( api.productCode );
            if( supportedVersions == null || !supportedVersions.contains( api.version ) )
            {
                    return false;
            }
        }
        return true;
    }

    private static HashMap<String, HashSet<String>> getProductCodeToSupportedVersionsMap( final ProductVersionsList productVersions )
    {
        // If two entries share a ProductCode, the later one replaces the earlier, so only the
        // later entry's versions count.
        final HashMap<String, HashSet<String>> codeToSupportedVersions = new HashMap<>( productVersions.size() );
        for( final ProductVersions versions : productVersions )
        {
            final HashSet<String> supportedVersions = new HashSet<>( versions.supportedVersions );
            codeToSupportedVersions.put( versions.productCode, supportedVersions );
        }
        return codeToSupportedVersions;
    }

    private static class ProductVersions
    {
        @SerializedName( "ProductCode" )
        public String productCode;

        @SerializedName( "LatestVersion" )
        public String latestVersion;

        @SerializedName( "SupportedVersions" )
        public ArrayList<String> supportedVersions;
    }

    /**
     * A named subclass keeps the ArrayList element type available to Gson at runtime, so fromJson
     * can build ProductVersions entries without a TypeToken.
     */
    private static class ProductVersionsList extends ArrayList<ProductVersions>
    {
    }
}
