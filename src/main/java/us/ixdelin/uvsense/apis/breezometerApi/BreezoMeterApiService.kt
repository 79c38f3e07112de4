/*
 * Fetches the air quality for a location over Retrofit and keeps the latest good result in
 * LocationData.cachedPollutants. One lazily built service instance serves every getConditions
 * call. Gson parses the response into BreezometerData, and Pollutants.getFromBreezometerData
 * converts it into the cached value. Callers always receive the cache, so a failed request hands
 * back the previous value.
 */
package us.ixdelin.uvsense.apis.breezometerApi

import android.location.Location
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
import us.ixdelin.uvsense.models.Pollutants
import us.ixdelin.uvsense.utils.Log

/**
 * Created on first use and reused for every later request.
 */
private val breezoMeterApiService: BreezoMeterApiService by lazy { BreezoMeterApiService.create() }

interface BreezoMeterApiService {

    /**
     * Resolved against the base URL; lat, lon and key go in the query string, and key defaults to
     * API_KEY.
     */
    @GET("baqi/")
    fun getAirQuality(@Query("lat") latitude: Double,
                      @Query("lon") longitude: Double,
                      @Query("key") key: String = API_KEY): Call<BreezometerData>

    companion object {
        const val API_KEY = "YOUR_BREEZOMETER_API_KEY"

        fun create(): BreezoMeterApiService =
                Retrofit.Builder()
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl("https://api.breezometer.com/")
                        .client(createRequestInterceptorClient())
                        .build().create(BreezoMeterApiService::class.java)

        // onResult is called once; on any failure it gets the last cached pollutants, which may be
        // null.
        fun getConditions(location: Location, onResult: (Pollutants?) -> Unit) {
            // enqueue runs the request asynchronously, and Retrofit delivers the callbacks on the
            // Android main thread.
            breezoMeterApiService.getAirQuality(location.latitude, location.longitude).enqueue(object : Callback<BreezometerData> {
                override fun onResponse(call: Call<BreezometerData>?, response: Response<BreezometerData>?) {
                    val body = response?.body()
                    // The cache changes only for a 2xx response whose body has pollutants;
                    // anything else is logged and the old cache is kept.
                    if (response?.isSuccessful == true && body?.pollutants != null) {
                        LocationData.cachedPollutants = Pollutants.getFromBreezometerData(body)
                    } else {
                        Log.e("BreezoMeterApiService", "onResponse: ${response?.message()}")
                    }
                    onResult(LocationData.cachedPollutants)
                }

                override fun onFailure(call: Call<BreezometerData>?, t: Throwable?) {
                    Log.e("BreezoMeterApiService", "onFailure: ${t?.message}")
                    onResult(LocationData.cachedPollutants)
                }
            })
        }
    }
}
