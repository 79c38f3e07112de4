/*
 * Downloads the sunscreen product list off the main thread and stores it in Realm when its version
 * is newer than the saved one. ensureSunscreenData gates the work on getDailySeasonalFilePrefix,
 * can reset the saved version, and runs the fetch on the io scheduler. insertSunscreenData checks
 * the version and swaps the products inside one Realm transaction. Success and errors both end in
 * empty observer methods, so nothing reaches the caller.
 */
package us.ixdelin.uvsense.apis.azureApi

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import us.ixdelin.uvsense.models.SunscreenProduct
import us.ixdelin.uvsense.models.SunscreenProductData
import us.ixdelin.uvsense.utils.clearSunscreenJsonVersion
import us.ixdelin.uvsense.utils.getDailySeasonalFilePrefix
import us.ixdelin.uvsense.utils.getSunscreenJsonVersion
import us.ixdelin.uvsense.utils.saveSunscreenJsonVersion

object SunscreenHelper {

    /**
     * Forcing clears the stored version, so any fetched list counts as newer. Nothing runs when
     * dailySeasonalFilePrefix is null.
     */
    fun ensureSunscreenData(shouldForceInsert: Boolean) {
        if (shouldForceInsert) {
            clearSunscreenJsonVersion()
        }
        getDailySeasonalFilePrefix()?.let {
            // A null download maps to Unit, so the Single completes without touching Realm.
            Single.fromCallable {
                AzureApiService.getSunscreenData()?.let { insertSunscreenData(it) } ?: Unit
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
     * A newer list replaces the downloaded products in one transaction; the user's custom
     * products stay.
     */
    private fun insertSunscreenData(sunscreenProductData: SunscreenProductData) {
        // Equal versions are skipped too, so refetching the same list does nothing.
        if (sunscreenProductData.version <= getSunscreenJsonVersion()) return
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            // Only rows with isCustom false are removed, and they are copied into a plain List
            // before each one is deleted.
            realm.where(SunscreenProduct::class.java).equalTo("isCustom", false).findAll().toList().forEach { it.deleteFromRealm() }
            realm.insert(sunscreenProductData.products)
            // A version of -1 is inserted but never saved, so the next fetch is compared against
            // the version saved before.
            if (sunscreenProductData.version != -1) {
                saveSunscreenJsonVersion(sunscreenProductData.version)
            }
            realm.commitTransaction()
            SunscreenProduct.clearSelectedProduct()
        } catch (ex: Exception) {
            // Any exception rolls back the deletions and the insert together.
            realm.cancelTransaction()
        }
        realm.close()
    }
}
