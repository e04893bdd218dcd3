/*
 * Fetches a course's table of contents and returns its modules. The constructor injects the user
 * context store from the application object graph, and execute needs that store to build the HTTP
 * task. execute builds the path, runs the task, checks the result and parses the JSON body with
 * Gson.
 */
package com.renrilor.binder.android.rest.request;

import android.content.Context;

import com.renrilor.android.network.HttpError;
import com.renrilor.android.network.HttpParams;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.authentication.UserContextStore;
import com.renrilor.binder.android.importing.ValenceHttpTask;
import com.renrilor.binder.android.rest.ValenceApi;
import com.renrilor.binder.android.rest.data.ContentModule;
import com.renrilor.binder.android.rest.response.TableOfContentsResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Request structure for GET /(version)/(orgId)/content/toc
 */
public class TableOfContentsCall
{
    private static final Gson _gson = new Gson();
    private static final String VERB = "GET";

    @Inject
    protected UserContextStore _userContextStore;

    public TableOfContentsCall(Context context)
    {
        // Must run before execute, which reads the injected store.
        BinderApplication.get(context).getObjectGraph().inject(this);
    }

    public ArrayList<ContentModule> execute(long orgId) throws IOException, HttpError
    {
        StringBuilder urlBuilder = new StringBuilder();
        // For orgId 42 this gives the LE version prefix followed by /42/content/toc.
        urlBuilder.append(ValenceApi.LE_v1_3).append('/').append(orgId).append("/content/toc");
        String path = urlBuilder.toString();

        HttpParams params = new HttpParams(path, VERB);
        params.acceptAllSslCertificates = false;

        ValenceHttpTask task = new ValenceHttpTask(params, _userContextStore.getUserContext());
        ValenceHttpTask.ValenceCallResult result = task.execute();
        // Any interpretation other than 1 is treated as failure and raised with the HTTP result.
        if (result.interpretResult != 1)
            throw new HttpError(result.httpResult);

        TableOfContentsResponse response = _gson.fromJson(result.responseBodyString, TableOfContentsResponse.class);
        // The parsed modules list is returned as is, without checking it.
        return response.modules;
    }
}
