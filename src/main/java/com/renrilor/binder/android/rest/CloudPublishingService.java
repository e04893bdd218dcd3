/*
 * Declares the cloud publishing server's HTTP endpoints as a Retrofit interface that Retrofit
 * turns into a client. No method takes a Callback, so each call blocks its thread and returns the
 * converted response object. Request bodies go out through the @Body classes, and createDocument
 * sends a multipart form whose metadata part is a DocumentMetaData built from an array of tags.
 */
package com.renrilor.binder.android.rest;

import com.renrilor.binder.android.rest.request.CreateCollectionBody;
import com.renrilor.binder.android.rest.request.DeleteBody;
import com.renrilor.binder.android.rest.request.MoveBody;
import com.renrilor.binder.android.rest.request.PutAnnotationsBody;
import com.renrilor.binder.android.rest.request.UpdateCollectionBody;
import com.renrilor.binder.android.rest.request.UpdatePageStateBody;
import com.renrilor.binder.android.rest.response.AnnotationResponse;
import com.renrilor.binder.android.rest.response.BaseResponse;
import com.renrilor.binder.android.rest.response.ContentResponse;
import com.renrilor.binder.android.rest.response.CreateCollectionResponse;
import com.renrilor.binder.android.rest.response.CreateDocumentResponse;
import com.renrilor.binder.android.rest.response.DeleteResponse;
import com.renrilor.binder.android.rest.response.MoveResponse;
import com.renrilor.binder.android.rest.response.PutAnnotationsResponse;
import com.renrilor.binder.android.rest.response.QuotaResponse;
import com.renrilor.binder.android.rest.response.StateInfoResponse;
import com.renrilor.binder.android.rest.response.UpdateCollectionResponse;
import com.renrilor.binder.android.rest.response.UpdatePageStateResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedString;

public interface CloudPublishingService {

    @POST("/api/collections")
    CreateCollectionResponse createCollection(@Body CreateCollectionBody collectionInfo);

    @Multipart
    @POST("/api/upload")
    CreateDocumentResponse createDocument(
            @Part("contentid") TypedString contentId,
            @Part("name") TypedString filename,
            @Part("mime") TypedString mimeType,
            @Part("collectionid") TypedString collectionId,
            @Part("assigntoself") TypedString assignToSelf,
            @Part("policy_expires") TypedString expiration,
            @Part("metadata") DocumentMetaData metadata // the set of tags for the document
    );

    @POST("/api/nodes/delete")
    DeleteResponse delete(@Body DeleteBody nodes);

    /**
     * Retrofit fills and URL-encodes all three path segments from the arguments, so none of them
     * may be null.
     */
    @DELETE("/api/annotation/{content_id}/{content_version}/{annotation_id}")
    BaseResponse deleteAnnotation(
            @Path("content_id") String contentId,
            @Path("content_version") String contentVersion,
            @Path("annotation_id") String annotationId
    );

    /**
     * This overload and the next call the same endpoint; this one adds a timestamp query parameter
     * and the other sends no parameters.
     */
    @GET("/api/collections")
    ContentResponse getContent(@Query("timestamp") long timestamp);

    @GET("/api/collections")
    ContentResponse getContent();

    @GET("/api/quota")
    QuotaResponse getQuota();

    /**
     * The synckey value is sent as a query parameter beside the guid and version path segments.
     */
    @GET("/api/annotations/{guid}/{version}")
    AnnotationResponse getAnnotations(@Path("guid") String guid, @Path("version") String version, @Query("synckey") long synckey);

    @POST("/api/nodes/move")
    MoveResponse move(@Body MoveBody nodes);

    /**
     * Unlike deleteAnnotation, which removes one annotation by id, this sends a whole set of
     * annotations in one body.
     */
    @POST("/api/annotations/bulk/{guid}/{version}")
    PutAnnotationsResponse putAnnotations(
            @Path("guid") String guid,
            @Path("version") String version,
            @Body PutAnnotationsBody body
    );

    /**
     * Archived, favourite and read state share this endpoint and differ only in the query flag
     * they send, so each call sends just its own flag.
     */
    @POST("/api/state/{guid}")
    StateInfoResponse setArchivedState(@Path("guid") String guid, @Query("archived") boolean archived);

    /**
     * The query parameter is spelled favorite even though the method and argument use favourite.
     */
    @POST("/api/state/{guid}")
    StateInfoResponse setFavouriteState(@Path("guid") String guid, @Query("favorite") boolean favourite);

    @POST("/api/state/{guid}")
    StateInfoResponse setReadState(@Path("guid") String guid, @Query("read") boolean read);

    @POST("/api/collections/{guid}")
    UpdateCollectionResponse updateCollection(@Path("guid") String guid, @Body UpdateCollectionBody collectionInfo);

    @PUT("/api/pagestate/{guid}")
    UpdatePageStateResponse updatePageState(@Path("guid") String guid, @Body UpdatePageStateBody body);

    /**
     * This object is passed to the createDocument Multipart call.
     */
    public static class DocumentMetaData {

        /**
         * Serialized under the name Type and set to BINDER by the constructor.
         */
        public final String Type;
        /**
         * Holds one Tag per input tag, in input order, and is serialized under the name Metadata.
         */
        @SerializedName("Metadata")
        public final ArrayList<Tag> tags;

        public static class Tag {

            public final String key;
            @SerializedName("value")
            public final String tag;

            /**
             * The key is fixed, so for example Tag("math") holds key tag and value math.
             */
            public Tag(String tag) {
                this.key = "tag";
                this.tag = tag;
            }
        }

        /**
         * Creates a new DocumentMetaData object suitable for passing to the
         * createDocument Multipart call
         *
         * @param documentTags
         * the list of tags to include in this DocumentMetaData
         */
        public DocumentMetaData(String[] documentTags) {
            this.Type = "BINDER";
            // A null array throws NullPointerException here, while an empty array gives an empty
            // list.
            this.tags = new ArrayList<>(documentTags.length);
            // For the tags {"a", "b"}, the list holds two Tag objects with key tag and the values
            // a and b, in that order.
            for (String tag : documentTags) {
                this.tags.add(new Tag(tag));
            }
        }
    }
}
