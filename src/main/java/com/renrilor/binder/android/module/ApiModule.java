package com.renrilor.binder.android.module;

import com.renrilor.binder.android.BuildConfig;
import com.renrilor.binder.android.authentication.AccessTokenAuthenticationProvider;
import com.renrilor.binder.android.rest.AccessTokenInterceptor;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.rest.UnauthenticatedCloudPublishingService;
import com.renrilor.binder.android.rest.request.MyEnrollmentsCall;
import com.renrilor.binder.android.rest.request.TableOfContentsCall;

import dagger.Module;
import dagger.Provides;
import retrofit.RestAdapter;

import javax.inject.Singleton;

/**
 * REST clients of the content server (CPS), and the LMS calls that inject themselves.
 */
@Module(
    injects = {MyEnrollmentsCall.class,
               TableOfContentsCall.class},
    complete = false,
    library = true
)
public class ApiModule {

    /** Full request and response logging in debug builds only. **/
    @Provides
    RestAdapter.LogLevel providesRestLogLevel() {
        return BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
    }

    /**
     * The content server on the signed-in user's behalf: the endpoint is the token provider's
     * host, and every request carries the user's access token.
     */
    @Provides @Singleton
    CloudPublishingService providesCloudPublishingService(final AccessTokenAuthenticationProvider provider,
                                                          final AccessTokenInterceptor interceptor,
                                                          final RestAdapter.LogLevel logLevel) {
        return new RestAdapter.Builder()
                .setEndpoint(provider.getHost())
                .setRequestInterceptor(interceptor)
                .setLogLevel(logLevel)
                .build()
                .create(CloudPublishingService.class);
    }

    /** The content server's calls that need no user. **/
    @Provides @Singleton
    UnauthenticatedCloudPublishingService providesUnauthenticatedCloudPublishingService(
            final AccessTokenAuthenticationProvider provider, final RestAdapter.LogLevel logLevel) {
        return new RestAdapter.Builder()
                .setEndpoint(provider.getHost())
                .setLogLevel(logLevel)
                .build()
                .create(UnauthenticatedCloudPublishingService.class);
    }
}
