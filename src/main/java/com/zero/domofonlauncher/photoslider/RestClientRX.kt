package com.zero.domofonlauncher.photoslider

import com.squareup.okhttp.OkHttpClient
import com.yandex.disk.rest.Credentials
import com.yandex.disk.rest.ResourcesArgs
import com.yandex.disk.rest.retrofit.ErrorHandlerImpl
import com.yandex.disk.rest.retrofit.RequestInterceptorImpl
import com.zero.domofonlauncher.photoslider.data.YandexResource
import dev.zero.application.Config
import retrofit.RestAdapter
import retrofit.client.OkClient

/**
 * The Disk SDK's RestClient listing calls over CloudApiRX, so that listings come back as
 * YandexResource. Blocking; errors arrive as the SDK's HttpCodeException subclasses.
 */
class RestClientRX(credentials: Credentials, client: OkHttpClient) {

    private val cloudApi: CloudApiRX = RestAdapter.Builder()
        .setClient(OkClient(client))
        .setEndpoint(Config.getYandexDiskUrl())
        .setRequestInterceptor(RequestInterceptorImpl(credentials.headers))
        .setErrorHandler(ErrorHandlerImpl())
        .build()
        .create(CloudApiRX::class.java)

    fun getResources(args: ResourcesArgs): YandexResource =
        cloudApi.getResources(args.path, args.fields, args.limit, args.offset, args.sort, args.previewSize, args.previewCrop)

    fun listPublicResources(args: ResourcesArgs): YandexResource =
        cloudApi.listPublicResources(args.publicKey, args.path, args.fields, args.limit, args.offset, args.sort,
            args.previewSize, args.previewCrop)
}
