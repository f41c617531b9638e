/*
 * Builds a Retrofit 1 client for the Yandex Disk REST API and forwards resource listings to it.
 * The constructor joins several pieces into one RestAdapter: the caller's OkHttp client, the base
 * URL from Config, a request interceptor carrying the credentials' headers, and the SDK's error
 * handler. It then creates the CloudApiRX proxy that both listing methods share. Each method
 * unpacks a ResourcesArgs into the call's separate parameters.
 */
package com.zero.domofonlauncher.photoslider;

import com.squareup.okhttp.OkHttpClient;
import com.yandex.disk.rest.Credentials;
import com.yandex.disk.rest.ResourcesArgs;
import com.yandex.disk.rest.exceptions.ServerIOException;
import com.yandex.disk.rest.retrofit.ErrorHandlerImpl;
import com.yandex.disk.rest.retrofit.RequestInterceptorImpl;
import com.zero.domofonlauncher.photoslider.data.YandexResource;

import dev.zero.application.Config;

import java.io.IOException;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * The Disk SDK's RestClient listing calls, built on CloudApiRX so they return this app's
 * YandexResource. Synchronous; HTTP errors come out as the SDK's HttpCodeException subclasses.
 */
public class RestClientRX {
    private final CloudApiRX cloudApi;

    public RestClientRX(Credentials credentials, OkHttpClient client) {
        // The proxy is built once per instance, so every later call goes through the same client,
        // interceptor and error handler.
        cloudApi = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setEndpoint(Config.getYandexDiskBaseUrl())
                .setRequestInterceptor(new RequestInterceptorImpl(credentials.getHeaders()))
                .setErrorHandler(new ErrorHandlerImpl())
                .build()
                .create(CloudApiRX.class);
    }

    public YandexResource getResources(ResourcesArgs args) throws IOException, ServerIOException {
        return cloudApi.getResources(args.getPath(), args.getFields(), args.getLimit(),
                args.getOffset(), args.getSort(), args.getPreviewSize(), args.getPreviewCrop());
    }

    public YandexResource listPublicResources(ResourcesArgs args) throws IOException, ServerIOException {
        // Arguments are passed by position, so their order must follow the parameter order of
        // CloudApiRX.listPublicResources, with the public key first.
        return cloudApi.listPublicResources(args.getPublicKey(), args.getPath(), args.getFields(),
                args.getLimit(), args.getOffset(), args.getSort(), args.getPreviewSize(),
                args.getPreviewCrop());
    }
}
