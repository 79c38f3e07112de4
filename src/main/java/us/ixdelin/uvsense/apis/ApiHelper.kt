/*
 * Builds the OkHttp client for API calls. Interceptors run in the order they are added, so the
 * connectivity check and optional local rerouting happen before TokenInterceptor sees the request.
 * Connect, read and write timeouts all use REQUEST_TIMEOUT_DURATION seconds.
 */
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
                    // Thrown as an IOException subclass, so the call fails through the normal
                    // failure path, where BaseCallBack recognises it and shows the network error
                    // dialog.
                    throw NoConnectivityException()
                }

                //Apply request modifications here.
                val request = chain.request()
                val builder = request.newBuilder()
                // Runs on this machine set "uvsense.local.port": each request then goes to
                // http://127.0.0.1:<port>/<original host>/<original path and query>.
                System.getProperty("uvsense.local.port")?.let { port ->
                    builder.url(request.url().newBuilder().scheme("http").host("127.0.0.1").port(port.toInt())
                            .encodedPath("/" + request.url().host() + request.url().encodedPath()).build())
                }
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

/**
 * Timeout in seconds, converted to Long for each builder call.
 */
@Suppress("PrivatePropertyName")
private val REQUEST_TIMEOUT_DURATION = 20
