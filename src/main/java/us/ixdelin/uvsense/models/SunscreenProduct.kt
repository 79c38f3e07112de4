/*
 * Stores sunscreen products in Realm and keeps companion-level state for which product is selected
 * and which is the default. getList puts an unsaved "add sunscreen" entry first, followed by the
 * saved products. getSelectedProduct builds the selection from the stored product id or, failing
 * that, from the default or that list, and caches it. setDefaultByUrl and clearSelectedProduct can
 * drop the cache, so the next getSelectedProduct call recomputes it.
 */
package us.ixdelin.uvsense.models

import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.save
import io.realm.Realm
import io.realm.RealmObject
import java.util.UUID
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.returnFirstIntFound
import us.ixdelin.uvsense.utils.getSunscreenProtectionProductId

open class SunscreenProduct(
        var id: String = UUID.randomUUID().toString(),
        var name: String? = null,
        var uvb: String? = null,
        var uva: String? = null,
        var url: String? = null,
        var packshot_url: String = R.drawable.ic_custom_product.toString(),
        var isCustom: Boolean = false) : RealmObject() {

    /**
     * Both factors read their text through returnFirstIntFound, passing 0 here and 10 in
     * getUvbFactor.
     */
    fun getUvaFactor(): Int {
        return uva.returnFirstIntFound(0)
    }

    fun getUvbFactor(): Int {
        return uvb.returnFirstIntFound(10)
    }

    fun saveToRealm() {
        this.save()
    }

    companion object {

        private var selectedProduct: SunscreenProduct? = null
        /**
         * True when the cached selection came from the fallback rather than the stored product id.
         * Only in that case does setDefaultByUrl drop the cache.
         */
        private var isDefaultProductSelected = false
        var defaultProduct: SunscreenProduct? = null

        fun getList(): List<SunscreenProduct> {
            val list = mutableListOf<SunscreenProduct>()
            // The placeholder is built fresh on each call and never saved, so index 0 is always
            // the placeholder and saved products start at index 1.
            list.add(SunscreenProduct(name = UVPApp.appContext!!.languageContext.getString(R.string.add_sunscreen_short_msg), uvb = "50+", uva = "46", packshot_url = R.drawable.ic_add_product.toString()))
            list.addAll(SunscreenProduct().queryAll().reversed())
            return list
        }

        fun setDefaultByUrl(url: String?) {
            var isDefaultPresent = false
            getList().forEach {
                if (url == it.url) {
                    // Returns early when a match is already the default, which skips the cache
                    // clear; otherwise the last matching entry wins. A null url also matches the
                    // placeholder, since its url is null.
                    if(defaultProduct == it){
                        return
                    }
                    defaultProduct = it
                    isDefaultPresent = true
                }
            }
            if (!isDefaultPresent) {
                defaultProduct = null
            }
            if (isDefaultProductSelected) {
                clearSelectedProduct()
            }
        }

        fun delete(sunscreenProduct: SunscreenProduct?){
            val realm = Realm.getDefaultInstance()
            realm
                    .executeTransaction { realm2 ->
                        val rows = realm2.where(SunscreenProduct::class.java)
                                .equalTo("id", sunscreenProduct?.id)
                                .findFirst()
                        rows?.deleteFromRealm()
                    }
            realm.close()
        }

        fun getSelectedProduct(): SunscreenProduct {
            if (selectedProduct == null) {
                val list = getList()
                selectedProduct = getProduct(getSunscreenProtectionProductId())
                if (selectedProduct == null) {
                    isDefaultProductSelected = true
                    // Fallback order is the default product, then the first saved product in list
                    // order, then the placeholder when nothing is saved.
                    selectedProduct = if (defaultProduct != null) {
                        defaultProduct
                    } else if (list.size > 1) {
                        list[1]
                    } else {
                        list[0]
                    }
                } else {
                    isDefaultProductSelected = false
                }
            }
            return selectedProduct!!
        }

        fun getProduct(id: String?): SunscreenProduct? {
            return SunscreenProduct().query {
                equalTo("id", id ?: "")
            }.firstOrNull()
        }

        fun clearSelectedProduct() {
            selectedProduct = null
        }
    }
}
