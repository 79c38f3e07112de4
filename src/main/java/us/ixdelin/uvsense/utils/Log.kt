/*
 * Mirrors the i, e, d, v and w methods of android.util.Log, but passes calls on only while LOG is
 * true. With LOG false, every call is dropped.
 */
package us.ixdelin.uvsense.utils

object Log {
    internal val LOG = false

    fun i(tag: String, string: String) {
        if (LOG) android.util.Log.i(tag, string)
    }
    fun e(tag: String, string: String, throwable: Throwable? = null) {
        if (LOG){
            // Uses the overload that takes the throwable, so its stack trace is logged when one is
            // given.
            if (throwable != null){
                android.util.Log.e(tag, string, throwable)
            }else{
                android.util.Log.e(tag, string)
            }
        }
    }

    fun d(tag: String, string: String) {
        if (LOG) android.util.Log.d(tag, string)
    }
    fun v(tag: String, string: String) {
        if (LOG) android.util.Log.v(tag, string)
    }
    fun w(tag: String, string: String) {
        if (LOG) android.util.Log.w(tag, string)
    }

}
