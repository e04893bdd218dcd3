/*
 * Collects an app id, key, host and an ordered set of scope strings through a builder, then
 * freezes them into an immutable context whose scopes are joined into one plus-separated string.
 */
package com.renrilor.android.authprovider.edudentity;

import java.util.LinkedHashSet;
import java.util.Set;

public class EdudentityAppContext {

    /**
     * Scopes keep their insertion order, so the joined string lists them in the order they were
     * added.
     */
    public static class Builder {
        private final String appId;
        private final String appKey;
        private final String host;
        private final Set<String> scopes;

        public Builder(String appId, String appKey, String host) {
            this.appId = appId;
            this.appKey = appKey;
            this.host = host;
            this.scopes = new LinkedHashSet<>();
        }

        /**
         * Adding a scope that is already present leaves the set unchanged, so each scope appears
         * once in the joined string.
         */
        public Builder addScope(String scope) {
            if (!scopes.contains(scope)) {
                scopes.add(scope);
            }

            return this;
        }

        /**
         * Scopes "a" then "b" give "a+b"; with no scopes the result is an empty string, because
         * the trailing-separator step is skipped.
         */
        public EdudentityAppContext build() {
            StringBuilder scopeBuilder = new StringBuilder();
            for (String scope : scopes) {
                scopeBuilder.append(scope);
                scopeBuilder.append('+');
            }
            // Drop the trailing separator
            if (scopeBuilder.length() > 0) {
                scopeBuilder.deleteCharAt(scopeBuilder.length() - 1);
            }
            final String scopeString = scopeBuilder.toString();
            return new EdudentityAppContext(appId, appKey, host, scopeString);
        }
    }

    private final String appId;
    private final String appKey;
    private final String host;
    private final String scope;

    private EdudentityAppContext(String appId, String appKey, String host, String scope) {
        this.appId = appId;
        this.appKey = appKey;
        this.host = host;
        this.scope = scope;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getHost() {
        return host;
    }

    public String getScope() {
        return scope;
    }
}
