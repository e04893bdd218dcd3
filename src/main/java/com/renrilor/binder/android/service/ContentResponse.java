/*
 * Immutable result of a content download: guid, file, optional key and a status. Instances come
 * only from Builder, which either starts from a guid with status RETRY or copies an existing
 * response so callers can adjust its fields.
 */
package com.renrilor.binder.android.service;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContentResponse {
    public final String guid;
    public final File file;
    public final String key;
    public final ContentRequest.Status status;

    private ContentResponse(String guid, File file, String key, ContentRequest.Status status) {
        this.guid = guid;
        this.key = key;
        this.file = file;
        this.status = status;
    }

    public static class Builder {
        private String guid;
        private File file;
        private String key;
        private ContentRequest.Status status;

        public Builder(String guid) {
            this.guid = guid;
            // RETRY is the default, so a response built without an explicit status reads as a
            // retryable failure.
            this.status = ContentRequest.Status.RETRY;
        }

        /**
         * Copies field references, so the new builder points at the same File object.
         */
        public Builder(ContentResponse copy) {
            this.guid = copy.guid;
            this.key = copy.key;
            this.file = copy.file;
            this.status = copy.status;
        }

        public Builder setKey(@Nullable String key) {
            this.key = key;
            return this;
        }

        public Builder setFile(@Nullable File file) {
            this.file = file;
            return this;
        }

        public Builder setStatus(@NotNull ContentRequest.Status status) {
            this.status = status;
            return this;
        }

        public ContentResponse build() {
            return new ContentResponse(guid, file, key, status);
        }
    }
}
