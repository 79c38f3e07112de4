/*
 * Looks up string resources by name and starts activities over a cleared task.
 */
package us.ixdelin.uvsense.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Returns null when no resource matches the name, since the exception thrown for the missing
 * resource is swallowed.
 */
fun Context.getString(string: String?) : String?{
    var stringRes: String? = null
    try{
        stringRes = getString(resources.getIdentifier(string, "string", this.packageName))
    }catch (e: Exception){}
    return stringRes
}

private inline fun <reified T: Activity> Context.clearBackStackAndStartActivity(noinline fillIntent: Intent.() -> Unit = {}) {
    Intent(this, T::class.java).apply {
        // CLEAR_TASK takes effect only together with NEW_TASK.
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        fillIntent()
    }.also {
        startActivity(it)
    }
}
