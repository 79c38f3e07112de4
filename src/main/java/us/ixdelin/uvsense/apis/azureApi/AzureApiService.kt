/*
 * Declares Retrofit GET endpoints for the seasonal, daily and sunscreen product JSON files, plus a
 * companion that builds the client and offers blocking fetchers. Each fetcher builds a file name
 * from getDailySeasonalFilePrefix plus a fixed suffix. It then runs the call synchronously through
 * the shared, lazily created azureApiService and returns the parsed body or null. Because
 * execute() blocks the calling thread, callers such as SeasonalDailyHelper run these fetchers on a
 * background scheduler.
 */
package us.ixdelin.uvsense.apis.azureApi

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

import us.ixdelin.uvsense.apis.createRequestInterceptorClient
import us.ixdelin.uvsense.models.DailyProductData
import us.ixdelin.uvsense.models.SeasonalProductData
import us.ixdelin.uvsense.models.SunscreenProductData
import us.ixdelin.uvsense.utils.getDailySeasonalFilePrefix

interface AzureApiService {

    @GET("/storage/DATA/Seasonal/{seasonalFileName}")
    fun getSeasonalData(@Path("seasonalFileName") seasonalFileName: String): Call<SeasonalProductData>

    @GET("/storage/DATA/Daily/{dailyFileName}")
    fun getDailyData(@Path("dailyFileName") dailyFileName: String): Call<DailyProductData>

    @GET("/storage/DATA/Sunscreen/{sunscreenFileName}")
    fun getSunscreenData(@Path("sunscreenFileName") sunscreenFileName: String): Call<SunscreenProductData>

    companion object {
        private const val BASE_URL = "https://product-data.example/"

        // Gson parses response bodies into the product data models. The RxJava2 adapter is
        // registered even though every endpoint here returns a plain Call.
        fun create(): AzureApiService {
            return Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(BASE_URL)
                .client(createRequestInterceptorClient())
                .build().create(AzureApiService::class.java)
        }

        // Synchronized on the companion, so the three fetchers never run at the same time. For
        // example, prefix "abc" requests /storage/DATA/Seasonal/abc_seasonal.json.
        @Synchronized
        fun getSeasonalData(): SeasonalProductData? {
            return getDailySeasonalFilePrefix()?.let { fileName ->
                val seasonalFileUrl = "${fileName}_seasonal.json"
                try {
                    // Both return statements leave getSeasonalData itself, because let is inline.
                    // A non-2xx response, a thrown exception or a missing prefix all yield null.
                    azureApiService.getSeasonalData(seasonalFileUrl).execute().run {
                        if (isSuccessful) {
                            return body()
                        }
                    }
                }
                catch (e: Exception) {}
                return null
            }
        }

        @Synchronized
        fun getDailyData(): DailyProductData? {
            return getDailySeasonalFilePrefix()?.let { fileName ->
                val dailyFileUrl = "${fileName}_daily.json"
                try {
                    azureApiService.getDailyData(dailyFileUrl).execute().run {
                        if (isSuccessful) {
                            return body()
                        }
                    }
                }
                catch (e: Exception) {}
                return null
            }
        }

        @Synchronized
        fun getSunscreenData(): SunscreenProductData? {
            return getDailySeasonalFilePrefix()?.let { fileName ->
                val sunscreenFileUrl = "${fileName}_sunscreen.json"
                try {
                    azureApiService.getSunscreenData(sunscreenFileUrl).execute().run {
                        if (isSuccessful) {
                            return body()
                        }
                    }
                }
                catch (e: Exception) {}
                return null
            }
        }
    }
}
