package us.ixdelin.uvsense.apis

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.mbaasApi.TokenInterceptor
import us.ixdelin.uvsense.utils.isOnline
import java.util.concurrent.TimeUnit

fun createRequestInterceptorClient(): OkHttpClient {
    val context = UVPApp.appContext
    return OkHttpClient.Builder()
            .addInterceptor(Interceptor { chain ->
                if (!isOnline(context)) {
                    // Thrown before the request is sent; being an IOException, it reaches
                    // Callback.onFailure.
                    throw NoConnectivityException()
                }

                //Apply request modifications here.
                val builder = chain.request().newBuilder()
                val newRequest = builder.build()
                chain.proceed(newRequest)
            })
            .addInterceptor(TokenInterceptor())
            .connectTimeout(REQUEST_TIMEOUT_DURATION.toLong(), TimeUnit.SECONDS)
            .readTimeout(REQUEST_TIMEOUT_DURATION.toLong(), TimeUnit.SECONDS)
            .writeTimeout(REQUEST_TIMEOUT_DURATION.toLong(), TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
}

@Suppress("PrivatePropertyName")
private val REQUEST_TIMEOUT_DURATION = 20
