/*
 * Fetches current weather conditions for a device location from the wunderground conditions
 * endpoint through a lazily built Retrofit client. The companion's getConditions enqueues the
 * request, converts the returned observation with Conditions.getFromWeatherData, stores it in
 * LocationData.cachedCondtions and hands it to the callback. On an unsuccessful response, a
 * missing observation or a network failure, it logs the error and passes back whatever value is
 * already cached, which may be null.
 */
package us.ixdelin.uvsense.apis.wundergroundApi

import android.location.Location
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import us.ixdelin.uvsense.apis.createRequestInterceptorClient
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.utils.Log

/**
 * Built on first use and then shared by every getConditions call, so the Retrofit client and its
 * interceptor client are created only once.
 */
private val wUndergroundApiService: WUndergroundApiService by lazy { WUndergroundApiService.create() }

interface WUndergroundApiService {

    /**
     * With encoded set, the path values are inserted unescaped, so a location forms a path such as
     * q/40.5,-74.2.json.
     */
    @GET("api/{key}/conditions/q/{latitude},{longitude}.json")
    fun getConditions(@Path(value = "key", encoded = true) key: String
                      , @Path(value = "latitude", encoded = true) latitude: Double
                      , @Path(value = "longitude", encoded = true) longitude: Double
    ): Call<WUndergroundData>

    companion object {

        fun create(): WUndergroundApiService =
                Retrofit.Builder()
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl("https://api.wunderground.com/")
                        .client(createRequestInterceptorClient())
                        .build().create(WUndergroundApiService::class.java)


        private var API_KEY = "YOUR_WUNDERGROUND_API_KEY"


        fun getConditions(location: Location, onResult: (Conditions?) -> Unit) {
            wUndergroundApiService.getConditions(API_KEY, location.latitude, location.longitude).enqueue(object : Callback<WUndergroundData> {
                override fun onResponse(call: Call<WUndergroundData>?, response: Response<WUndergroundData>?) {
                    // Needs both a successful status and a parsed current_observation. Otherwise
                    // the else branch reports the cached value instead.
                    if (response?.isSuccessful == true && response.body()?.currentObservation != null) {
                        LocationData.cachedCondtions = response.body()?.currentObservation?.let {
                            Conditions.getFromWeatherData(it)
                        }
                        onResult(LocationData.cachedCondtions)

                    } else {
                        Log.e("WUndergroundApiService", "onFailure: ${response?.message()}")
                        onResult(LocationData.cachedCondtions)
                    }
                }

                override fun onFailure(call: Call<WUndergroundData>?, t: Throwable?) {
                    Log.e("WUndergroundApiService", "onFailure: ${t?.message}")
                    onResult(LocationData.cachedCondtions)
                }
            })
        }

    }
}
