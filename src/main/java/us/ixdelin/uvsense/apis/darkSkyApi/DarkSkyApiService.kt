/*
 * Fetches the current weather and daily sun times for a location and keeps the latest complete
 * result in LocationData.cachedCondtions. One lazily built service instance serves every
 * getConditions call. Gson parses the response into DarkSkyData, and Conditions.getFromDarkSkyData
 * turns it into the cached value. Callers always get the cache back, so on failure they see the
 * previous value.
 */
package us.ixdelin.uvsense.apis.darkSkyApi

import android.location.Location
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import us.ixdelin.uvsense.apis.createRequestInterceptorClient
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.utils.Log

private val darkSkyApiService: DarkSkyApiService by lazy { DarkSkyApiService.create() }

interface DarkSkyApiService {

    /**
     * The key and coordinates are path segments, and encoded = true inserts them without URL
     * encoding, so latitude 51.5 and longitude -0.12 give 51.5,-0.12. By default the minutely,
     * hourly, alerts and flags blocks are excluded, leaving currently and daily.
     */
    @GET("forecast/{key}/{latitude},{longitude}")
    fun getForecast(@Path(value = "key", encoded = true) key: String,
                    @Path(value = "latitude", encoded = true) latitude: Double,
                    @Path(value = "longitude", encoded = true) longitude: Double,
                    @Query("exclude") exclude: String = "minutely,hourly,alerts,flags"): Call<DarkSkyData>

    companion object {
        private const val API_KEY = "YOUR_DARKSKY_API_KEY"

        fun create(): DarkSkyApiService =
                Retrofit.Builder()
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl("https://api.darksky.net/")
                        .client(createRequestInterceptorClient())
                        .build().create(DarkSkyApiService::class.java)

        // onResult is called once; on any failure, or with no entry for today, it gets the last
        // cached conditions, which may be null.
        fun getConditions(location: Location, onResult: (Conditions?) -> Unit) {
            darkSkyApiService.getForecast(API_KEY, location.latitude, location.longitude).enqueue(object : Callback<DarkSkyData> {
                override fun onResponse(call: Call<DarkSkyData>?, response: Response<DarkSkyData>?) {
                    val body = response?.body()
                    // Both currently and daily.data must be present; otherwise the cache is left
                    // unchanged.
                    if (response?.isSuccessful == true && body?.currently != null && body.daily?.data != null) {
                        LocationData.cachedCondtions = Conditions.getFromDarkSkyData(body)
                    } else {
                        Log.e("DarkSkyApiService", "onResponse: ${response?.message()}")
                    }
                    onResult(LocationData.cachedCondtions)
                }

                override fun onFailure(call: Call<DarkSkyData>?, t: Throwable?) {
                    Log.e("DarkSkyApiService", "onFailure: ${t?.message}")
                    onResult(LocationData.cachedCondtions)
                }
            })
        }
    }
}
