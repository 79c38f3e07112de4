/*
 * Wraps a phone's brand and model for display and for lookup in TOP_MODEL_LIST. A list entry
 * matches when the brand is exactly equal and this model contains the entry's model.
 */
package us.ixdelin.uvsense.utils

import java.util.Locale

class Device( private val brandName: String,  private val modelName: String,  private val nfcPos: Int = -1) {

    /**
     * Ignores case, drops the model text up to and including the brand's first occurrence, then
     * puts the brand in front. Brand "Acme" with model "acmeX1" gives "Acme X1".
     */
    fun getBrandModelCombinedName():String{
        return if (modelName.lowercase(Locale.getDefault()).contains(brandName.lowercase(Locale.getDefault()))){
            val index = modelName.lowercase(Locale.getDefault()).indexOf(brandName.lowercase(Locale.getDefault()), 0, false)
            "$brandName ${modelName.substring(index + brandName.length)}"
        }else{
            "$brandName $modelName"
        }
    }

    fun isTopModel(): Boolean{
        for (device in TOP_MODEL_LIST) {
            if (this.brandName == device.brandName && this.modelName.contains(device.modelName)){
                return true
            }
        }
        return false
    }

    /**
     * Returns nfcPos of the first entry that passes the same test as isTopModel, or -1 when no
     * entry matches.
     */
    fun getNfcPosition(): Int{
        for (device in TOP_MODEL_LIST) {
            if (this.brandName == device.brandName && this.modelName.contains(device.modelName)){
                return device.nfcPos
            }
        }
        return -1
    }
}
