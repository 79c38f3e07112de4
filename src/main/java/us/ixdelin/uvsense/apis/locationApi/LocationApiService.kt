/*
 * Builds a Retrofit client that sends a GET to "json" on ip-api.com, and wraps that call in a
 * callback helper. create() sets up Gson conversion, an RxJava2 call adapter and the client from
 * createRequestInterceptorClient. The lazy locationApiService property holds the single instance
 * that the companion's getLocation uses. Callers therefore only need getLocation(onSuccess,
 * onFail), which runs the request asynchronously and sends each outcome to exactly one of the two
 * lambdas.
 */
package us.ixdelin.uvsense.apis.locationApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

import us.ixdelin.uvsense.apis.createRequestInterceptorClient

interface LocationApiService {

    @GET("json")
    fun getLocation(): Call<LocationApiResponse>

    companion object {
        /**
         * Create the Retrofit adapter for location apis
         */
        fun create(): LocationApiService {

            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl("http://ip-api.com/")
                    .client(createRequestInterceptorClient())
                    .build()

            return retrofit.create(LocationApiService::class.java)
        }

        /**
         * This method requests the current location
         * by calling to locationApiService remote network
         */
        fun getLocation(onSuccess: (LocationApiResponse) -> Unit,
                        onFail: () -> Unit) {
            // enqueue returns at once, and one of the two callbacks runs later.
            locationApiService.getLocation().enqueue(object : Callback<LocationApiResponse> {
                override fun onFailure(call: Call<LocationApiResponse>?, t: Throwable?) {
                    onFail()
                }

                override fun onResponse(call: Call<LocationApiResponse>?, response: Response<LocationApiResponse>?) {
                    // A null response, a non-2xx code, a missing body or any status other than
                    // "success" all go to onFail, so onSuccess only sees a successful body.
                    if (response != null && response.isSuccessful && response.body() != null
                            && response.body()!!.status == "success") {
                        onSuccess(response.body()!!)
                    } else onFail()
                }
            })
        }

    }
}
