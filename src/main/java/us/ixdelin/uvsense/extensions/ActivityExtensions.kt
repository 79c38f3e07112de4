/*
 * Android helpers for the soft keyboard, screen size and system settings screens. The Fragment and
 * Activity keyboard calls forward to the Context versions, which use the InputMethodManager system
 * service. A Fragment with no activity or view does nothing, and isKeyboardOpen then returns
 * false. Each settings helper builds an Intent and starts it from the activity.
 */
package us.ixdelin.uvsense.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * The cast picks the Context overload; without it the call would resolve to this Activity function
 * again and recurse.
 */
fun Activity.showKeyboard(view: View) {
    (this as Context).showKeyboard(view)
}

fun Fragment.showKeyboard(view: View) {
    this.activity?.showKeyboard(view)
}

fun Context.showKeyboard(view: View) {
    // Focus is requested before showSoftInput, which expects the view to be focused.
    if(view is EditText ) view.isCursorVisible = true
    view.requestFocus()
    (this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun Activity.hideKeyboard() {
    // A new View stands in when nothing has focus, so a view is always passed.
    this.hideKeyboard(currentFocus ?: View(this))
}

fun Fragment.hideKeyboard() {
    this.view?.let {
        this.activity?.hideKeyboard(it)
    }
}

fun Context.hideKeyboard(view: View) {
    (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun Fragment.isKeyboardOpen(): Boolean {
    return this.activity?.isKeyboardOpen() ?: false
}

/**
 * The cast selects the Context version; otherwise this function would call itself.
 */
fun Activity.isKeyboardOpen(): Boolean {
    return (this as Context).isKeyboardOpen()
}

fun Context.isKeyboardOpen(): Boolean {
    // Reports whether the input method is accepting text, which is taken here to mean the keyboard
    // is open.
    return (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).isAcceptingText
}

private fun Activity.getScreenWidth() : Int{
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}

private fun Activity.getScreenHeight() : Int{
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.heightPixels
}

/**
 * The value is read from the default display's metrics, in pixels, on every access.
 */
val Activity.width : Int
    get() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

val Activity.height : Int
    get() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

/**
 * The package URI opens this app's details page. The flags keep that screen out of history and
 * recents.
 */
fun Activity.goToSettings() {
    val i = Intent()
    i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    i.addCategory(Intent.CATEGORY_DEFAULT)
    i.data = Uri.parse("package:${this.packageName}")
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    startActivity(i)
}

fun Activity.goToLocationSettings() {
    val i = Intent()
    i.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
    i.addCategory(Intent.CATEGORY_DEFAULT)
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    startActivity(i)
}

fun Activity.goToNFCSettings() {
    val i = Intent()
    i.action = Settings.ACTION_NFC_SETTINGS
    i.addCategory(Intent.CATEGORY_DEFAULT)
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    startActivity(i)
}

fun Activity.goToInputLanguageSettings() {
    val i = Intent()
    i.action = Settings.ACTION_INPUT_METHOD_SETTINGS
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    startActivity(i)
}

/**
 * Started for a result with request code 0.
 */
fun Activity.goToGeneralSettings() {
    startActivityForResult(Intent(Settings.ACTION_SETTINGS), 0)
}
