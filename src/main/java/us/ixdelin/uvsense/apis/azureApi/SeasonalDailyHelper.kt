/*
 * Keeps the local Realm copy of seasonal and daily product data current. ensureDailySeasonalData
 * fetches both remote files on an IO thread and, when both arrive, passes them to
 * insertDailySeasonalData. Otherwise it may load the same files from bundled assets through
 * loadProductDataFromLocal. insertDailySeasonalData replaces both sets of tables in one
 * transaction, but only when either file's version is higher than the stored one, and then records
 * the new versions.
 */
package us.ixdelin.uvsense.apis.azureApi

import com.google.gson.reflect.TypeToken
import com.vicpin.krealmextensions.count

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import us.ixdelin.uvsense.extensions.convertToJson
import us.ixdelin.uvsense.extensions.gson
import us.ixdelin.uvsense.extensions.readFromAssets
import us.ixdelin.uvsense.models.Condition
import us.ixdelin.uvsense.models.ConditionalDailyProduct
import us.ixdelin.uvsense.models.DailyProductData
import us.ixdelin.uvsense.models.Season
import us.ixdelin.uvsense.models.SeasonProduct
import us.ixdelin.uvsense.models.SeasonalProductData
import us.ixdelin.uvsense.utils.clearDailySeasonalJsonVersions
import us.ixdelin.uvsense.utils.getDailyJsonVersion
import us.ixdelin.uvsense.utils.getDailySeasonalFilePrefix
import us.ixdelin.uvsense.utils.saveDailyJsonVersion
import us.ixdelin.uvsense.utils.saveSeasonalJsonVersion
import us.ixdelin.uvsense.utils.getSeasonalJsonVersion

object SeasonalDailyHelper {

    fun ensureDailySeasonalData(shouldForceInsert: Boolean) {
        // Clearing the stored versions first changes the values insertDailySeasonalData compares
        // against. The same flag also forces the asset fallback below.
        if (shouldForceInsert) {
            clearDailySeasonalJsonVersions()
        }
        // With no file prefix, nothing is fetched or loaded.
        getDailySeasonalFilePrefix()?.let { fileName ->
            Single.fromCallable {
                val dailyProductData = AzureApiService.getDailyData()
                // Seasonal data is requested only after daily data arrives, since insertion needs
                // both.
                val seasonalProductData = dailyProductData?.let { AzureApiService.getSeasonalData() }
                if (dailyProductData != null && seasonalProductData != null) {
                    insertDailySeasonalData(
                        seasonalProductData = seasonalProductData,
                        dailyProductData = dailyProductData
                    )
                } else if (Condition().count() <= 0 || shouldForceInsert) {
                    // Fall back to the bundled assets when remote data is unavailable
                    loadProductDataFromLocal(fileName)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object: SingleObserver<Unit> {
                    override fun onSuccess(t: Unit) { }

                    override fun onSubscribe(d: Disposable) { }

                    override fun onError(e: Throwable) { }
                }
            )
        }
    }

    /**
     * An unreadable asset or a parse failure leaves the matching data null, which makes
     * insertDailySeasonalData skip the write.
     */
    private fun loadProductDataFromLocal(filePrefix: String) {
        var seasonalProductData: SeasonalProductData? = null
        val seasonalJsonContent = "seasonal/${filePrefix}_seasonal.json".let { fileName ->
            fileName.readFromAssets().convertToJson()
        }
        seasonalJsonContent?.let { json ->
            try {
                val type = object : TypeToken<SeasonalProductData>() {}.type
                seasonalProductData = gson.fromJson<SeasonalProductData>(json, type)
            }
            catch (ex: Exception) {}
        }

        var dailyProductData: DailyProductData? = null
        val dailyJsonContent = "daily/${filePrefix}_daily.json".let { fileName ->
            fileName.readFromAssets().convertToJson()
        }
        dailyJsonContent?.let { json ->
            try {
                val type = object : TypeToken<DailyProductData>() {}.type
                dailyProductData = gson.fromJson<DailyProductData>(json, type)
            }
            catch (ex: Exception) {}
        }
        insertDailySeasonalData(
            seasonalProductData = seasonalProductData,
            dailyProductData = dailyProductData
        )
    }

    /**
     * Example: with stored seasonal 3 and daily 5, incoming seasonal 3 and daily 6 pass the check
     * because 6 > 5. Both seasonal and daily tables are then cleared and refilled, and versions 3
     * and 6 are saved.
     */
    private fun insertDailySeasonalData(seasonalProductData: SeasonalProductData?, dailyProductData: DailyProductData?) {
        seasonalProductData?.let { seasonalData ->
            dailyProductData?.let { dailyData ->
                if (seasonalData.version > getSeasonalJsonVersion() || dailyData.version > getDailyJsonVersion()) {
                    // Opened on the calling thread, which here is the IO thread from
                    // ensureDailySeasonalData, and closed after the transaction commits or is
                    // cancelled.
                    val realm = Realm.getDefaultInstance()
                    try {
                        realm.beginTransaction()
                        // also returns its receiver, so seasonalVersion is simply
                        // seasonalData.version.
                        val seasonalVersion = seasonalData.version.also { version ->
                            realm.delete(Season::class.java)
                            realm.delete(SeasonProduct::class.java)
                            realm.insert(seasonalData.seasons)
                            realm.insert(seasonalData.products)
                        }

                        val dailyVersion = dailyData.version.also { version ->
                            realm.delete(Condition::class.java)
                            realm.delete(ConditionalDailyProduct::class.java)
                            realm.insert(dailyData.conditions)
                            realm.insert(dailyData.products)
                        }

                        // A version of -1 is not saved, so the stored version stays unchanged.
                        if (seasonalVersion != -1) {
                            saveSeasonalJsonVersion(seasonalVersion)
                        }
                        if (dailyVersion != -1) {
                            saveDailyJsonVersion(dailyVersion)
                        }
                        realm.commitTransaction()
                    } catch (ex: Exception) {
                        realm.cancelTransaction()
                    }
                    realm.close()
                }
            }
        }
    }
}
