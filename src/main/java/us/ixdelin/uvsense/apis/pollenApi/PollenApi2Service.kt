/*
 * Declares a Retrofit endpoint for the pollen forecast, plus a companion that builds the client
 * and wraps one asynchronous request. The companion's getPollen turns an Android location into a
 * geocode string and enqueues the call through the shared lazy service. On success it stores the
 * mapped Pollen in LocationData.cachedPollen. Both success and failure paths then pass whatever is
 * cached to onResult, so callers may get a stale value or null.
 */
package us.ixdelin.uvsense.apis.pollenApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

import us.ixdelin.uvsense.apis.createRequestInterceptorClient
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Pollen
import us.ixdelin.uvsense.utils.Log

interface PollenApi2Service {
    /**
        Builds the Retrofit service and fetches pollen data for a device location
     */
    companion object {
        /**
         * Builds a new client on each call; the top-level lazy pollenApi2Service keeps a single
         * instance.
         */
        fun create(): PollenApi2Service {
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://api.weather.com/")
                .client(createRequestInterceptorClient())
                .build()
            return retrofit.create(PollenApi2Service::class.java)
        }

        fun getPollen(location: android.location.Location, onResult: (Pollen?) -> Unit) {
            // Example: latitude 40.7 and longitude -74.0 give "40.7,-74.0", the comma-joined form
            // sent as the geocode query.
            val geocode = "${location.latitude},${location.longitude}"
            pollenApi2Service.getPollen(geocode = geocode).enqueue(object : Callback<PollenApi2Response> {
                override fun onResponse(call: Call<PollenApi2Response>?, response: Response<PollenApi2Response>?) {
                    // A non-2xx status or missing body leaves the previous cache untouched rather
                    // than clearing it.
                    if (response != null && response.isSuccessful && response.body() != null) {
                        LocationData.cachedPollen = Pollen.getFromPollenApi2Response(response.body()!!)
                    } else {
                        Log.e("api.weather.com", "onResponse: either response is null, not successful or body null: ${response?.message()}")
                    }
                    // Always report the cached value, refreshed on success
                    val pollenResponse = LocationData.cachedPollen
                    onResult(pollenResponse)
                }

                // On a network or parsing failure nothing is cached, so the caller gets the last
                // successful result, or null if none exists yet.
                override fun onFailure(call: Call<PollenApi2Response>?, t: Throwable?) {
                    Log.e("api.weather.com", "onFailure: ${t?.message}")
                    val pollenResponse =  LocationData.cachedPollen
                    onResult(pollenResponse)
                }
            })
        }
    }

    /**
     * The path is relative to the base URL; the other queries have defaults, so callers pass only
     * geocode.
     */
    @GET("v2/turbo/vt1pollenforecast")
    fun getPollen(
        @Query("apiKey") apiKey: String = "YOUR_WEATHER_API_KEY",
        @Query("format") format: String = "json",
        @Query("geocode") geocode: String,
        @Query("language") language: String = "en-US"
    ): Call<PollenApi2Response>
}
