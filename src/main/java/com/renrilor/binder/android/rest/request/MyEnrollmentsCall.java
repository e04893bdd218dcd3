package com.renrilor.binder.android.rest.request;

import android.content.Context;
import android.text.TextUtils;

import com.renrilor.android.network.HttpError;
import com.renrilor.android.network.HttpParams;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.authentication.UserContextStore;
import com.renrilor.binder.android.importing.ValenceHttpTask;
import com.renrilor.binder.android.rest.ValenceApi;
import com.renrilor.binder.android.rest.data.MyOrgUnitInfo;
import com.renrilor.binder.android.rest.response.MyEnrollmentsResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Request structure for GET (LP version)/enrollments/myenrollments
 */
public class MyEnrollmentsCall
{
    private static final int ORG_UNIT_TYPE_COURSE = 3;

    /**
     * Only course-type org units are requested; PATH already has a query, so later parameters join
     * with '&'.
     */
    private static final String PATH = ValenceApi.LP_v1_1 + "/enrollments/myenrollments/?orgUnitTypeId=" + ORG_UNIT_TYPE_COURSE;
    private static final Gson _gson = new Gson();
    private static final String VERB = "GET";

    private static final int MAX_DEBUG_COURSE_COUNT = 500;

    @Inject
    protected UserContextStore _userContextStore;

    /**
     * Injection runs in the constructor, so _userContextStore is set before execute can be called.
     */
    public MyEnrollmentsCall(Context context)
    {
        BinderApplication.get(context).getObjectGraph().inject(this);
    }

    /**
     * Executes the call to GET (LP version)/enrollments/myenrollments, following bookmarks until
     * all pages have been read
     * @return {@link java.util.ArrayList} of {@link com.renrilor.binder.android.rest.data.MyOrgUnitInfo} The array of info about subjects
     * the user is associated with
     * @throws java.io.IOException If there is a problem with the request
     * @throws com.renrilor.android.network.HttpError If there is an http error
     */
    public ArrayList<MyOrgUnitInfo> execute() throws IOException, HttpError
    {
        ArrayList<MyOrgUnitInfo> toReturn = new ArrayList<MyOrgUnitInfo>();
        // Starts true so the first page is always fetched, with a null bookmark meaning no
        // bookmark parameter.
        boolean hasMoreItems = true;

        String bookmark = null;

        while (hasMoreItems)
        {
            MyEnrollmentsResponse response = getEnrollmentsPage(bookmark);

            // Pages are appended in the order the server returns them.
            toReturn.addAll(response.items);

            // The loop stops only when the paging header reports no more items; each page's
            // bookmark drives the next request.
            hasMoreItems = response.pagingHeader.hasMoreItems;
            bookmark = response.pagingHeader.bookmark;
        }

        return toReturn;
    }

    private MyEnrollmentsResponse getEnrollmentsPage(String bookmark) throws IOException, HttpError
    {
        String fullPath = PATH;
        // isEmpty covers both null and "", so the first request carries no bookmark.
        if (!TextUtils.isEmpty(bookmark))
            fullPath += "&bookmark=" + bookmark;

        HttpParams params = new HttpParams(fullPath, VERB);
        params.acceptAllSslCertificates = false;

        ValenceHttpTask task = new ValenceHttpTask(params, _userContextStore.getUserContext());
        ValenceHttpTask.ValenceCallResult result = task.execute();
        // Any result other than 1 is thrown as an HttpError; pages already read are then
        // discarded.
        if (result.interpretResult != 1)
            throw new HttpError(result.httpResult);

        return _gson.fromJson(result.responseBodyString, MyEnrollmentsResponse.class);
    }
}
