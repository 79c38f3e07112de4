// Stand-in for Anko's doAsync/uiThread (org.jetbrains.anko): tasks run on a background executor,
// uiThread blocks on the main looper, skipped once the receiver is gone, a finishing Activity or a
// detached support Fragment.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool { Thread(it, "doAsync").apply { isDaemon = true } }
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t) ?: t.printStackTrace()
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    if (weakRef.get() == null) return false
    val run = Runnable {
        val ref = weakRef.get()
        val gone = ref == null || (ref is Activity && ref.isFinishing) || (ref is Fragment && (ref.isDetached || ref.activity == null))
        if (!gone) f(ref as T)
    }
    if (Looper.myLooper() === Looper.getMainLooper()) run.run() else mainHandler.post(run)
    return true
}
