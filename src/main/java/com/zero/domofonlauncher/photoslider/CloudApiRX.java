/*
 * Declares the Retrofit 1 interface for two Yandex Disk listing calls: each method sends a GET
 * request with its arguments as query parameters and blocks until the reply, parsed into a
 * YandexResource, comes back.
 */
package com.zero.domofonlauncher.photoslider;

import com.yandex.disk.rest.exceptions.ServerIOException;
import com.zero.domofonlauncher.photoslider.data.YandexResource;

import java.io.IOException;

import retrofit.http.GET;
import retrofit.http.Query;

@SuppressWarnings("UnusedDeclaration")
public interface CloudApiRX {

    /**
     * Lists the resource at path on the user's own disk; limit and offset page through a folder's
     * items.
     */
    @GET("/v1/disk/resources")
    YandexResource getResources(
            @Query("path") final String path,
            @Query("fields") final String fields,
            @Query("limit") final Integer limit,
            @Query("offset") final Integer offset,
            @Query("sort") final String sort,
            @Query("preview_size") final String previewSize,
            @Query("preview_crop") final Boolean previewCrop
    ) throws IOException, ServerIOException;

    /**
     * Same listing for a publicly shared resource found by public_key, with path taken inside that
     * resource.
     */
    @GET("/v1/disk/public/resources")
    YandexResource listPublicResources(
            @Query("public_key") final String publicKey,
            @Query("path") final String path,
            @Query("fields") final String fields,
            @Query("limit") final Integer limit,
            @Query("offset") final Integer offset,
            @Query("sort") final String sort,
            @Query("preview_size") final String previewSize,
            @Query("preview_crop") final Boolean previewCrop
    ) throws IOException, ServerIOException;

}
