/*
 * A paged list of MyOrgUnitInfo items, with the paging header and items inherited from
 * PagedResponse.
 */
package com.renrilor.binder.android.rest.response;

import com.renrilor.binder.android.rest.data.MyOrgUnitInfo;

public class MyEnrollmentsResponse extends PagedResponse<MyOrgUnitInfo> {}
