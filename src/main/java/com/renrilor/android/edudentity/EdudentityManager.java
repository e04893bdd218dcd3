/*
 * Holds one process-wide AppContextImpl that init creates and getAppContext hands out. All three
 * methods synchronize on the class, so creating and reading the instance cannot interleave. init
 * must run before getAppContext: until then callers get null, and code such as
 * LoginDialogFragment, which calls methods on the result directly, would fail.
 */
package com.renrilor.android.edudentity;

import android.content.Context;

/**
 * EdudentityManager class declaration
 *
 * @deprecated
 * Singleton for managing AppContextImpl (Edudentity).
 */
@Deprecated
public class EdudentityManager {

    private static AppContextImpl _appContext;

    /**
     * This overload passes reInitialize false, so it never replaces a context that already exists.
     */
    public synchronized static void init(final Context context,
                                         final String clientID,
                                         final String clientSecret,
                                         final String lmsEduDentityHost,
                                         final Boolean isBeta) {
        init(context, clientID, clientSecret, lmsEduDentityHost, isBeta, false);
    }

    public synchronized static void init(final Context context,
                                         final String clientID,
                                         final String clientSecret,
                                         final String lmsEduDentityHost,
                                         final Boolean isBeta,
                                         boolean reInitialize) {
        // With reInitialize true a new instance replaces the old one; later callers get the new
        // instance, but objects that already obtained the old one keep it.
        if (reInitialize || _appContext == null) {
            _appContext = new AppContextImpl(
                    context,
                    clientID,
                    clientSecret,
                    lmsEduDentityHost,
                    isBeta);
        }
    }

    /**
     * Returns null until init has run once.
     */
    public synchronized static AppContext getAppContext() {
        //Instantiated at init(...); only returned here.
        return _appContext;
    }
}
