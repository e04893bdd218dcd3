package com.renrilor.binder.android.rest;

/**
 * An enum to represent which API would be accessed along with the API version being used
 */
public enum  ValenceApi {

    LE_v1_3("le", "1.3"),
    LP_v1_1("lp", "1.1")
    ;

    public final String productCode;
    public final String version;

    ValenceApi(final String productCode, final String version) {
        this.productCode = productCode;
        this.version = version;
    }

    @Override
    public String toString() {
        // Example: LE_v1_3 gives "/d2l/api/le/1.3", with no trailing slash, so callers append
        // paths that begin with "/".
        return "/d2l/api/" + productCode + "/" + version;
    }
}
