// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager): loads the default container
// from its raw resource (JSON: {"version": ..., "values": {...}}) and calls back on the main looper
// (with a timeout: once it has passed, as no newer container can be had from the network here);
// the DataLayer keeps what is pushed.
package com.google.android.gms.tagmanager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.TimeUnit

class Container internal constructor(val containerId: String, val version: String, val values: Map<String, Any?>)

class ContainerHolder internal constructor(val container: Container, private val result: Status) : Result {
    interface ContainerAvailableListener {
        fun onContainerAvailable(containerHolder: ContainerHolder?, containerVersion: String?)
    }

    var listener: ContainerAvailableListener? = null
        private set

    fun setContainerAvailableListener(listener: ContainerAvailableListener?) { this.listener = listener }

    override fun getStatus(): Status = result
}

class DataLayer internal constructor() {
    /** Every map pushed, oldest first. */
    val pushed: MutableList<Map<String, Any?>> = Collections.synchronizedList(mutableListOf())

    /**
     * This only appends here; Tag Manager's DataLayer also merges each pushed map into the model
     * that get reads, and it fires tags when an event key is pushed.
     */
    fun push(update: Map<String, Any?>) { pushed.add(update) }

    companion object {
        /** Alternating keys and values. */
        @JvmStatic
        fun mapOf(vararg keysAndValues: Any?): Map<String, Any?> =
                (keysAndValues.indices step 2).associate { keysAndValues[it] as String to keysAndValues.getOrNull(it + 1) }
    }
}

class TagManager private constructor(private val context: Context) {
    val dataLayer = DataLayer()

    fun loadContainerPreferNonDefault(containerId: String, defaultContainerResourceId: Int): PendingResult<ContainerHolder> =
            ContainerResult {
                try {
                    val json = JSONObject(context.resources.openRawResource(defaultContainerResourceId).bufferedReader().use { it.readText() })
                    val values = json.optJSONObject("values") ?: JSONObject()
                    val map = values.keys().asSequence().associateWith { values.opt(it).takeUnless { v -> v == JSONObject.NULL } }
                    ContainerHolder(Container(containerId, json.optString("version"), map), Status.RESULT_SUCCESS)
                } catch (e: Exception) {
                    ContainerHolder(Container(containerId, "", emptyMap()), Status.RESULT_INTERNAL_ERROR)
                }
            }

    private class ContainerResult(load: () -> ContainerHolder) : PendingResult<ContainerHolder>() {
        private val holder by lazy(load)
        @Volatile private var canceled = false

        override fun await() = holder
        /**
         * The time is ignored: the first await reads and parses the raw resource on the calling
         * thread, so a timed-out status never comes back.
         */
        override fun await(time: Long, unit: TimeUnit) = holder
        override fun cancel() { canceled = true }
        override fun isCanceled() = canceled
        override fun setResultCallback(callback: ResultCallback<in ContainerHolder>) = setResultCallback(callback, 0, TimeUnit.MILLISECONDS)
        override fun setResultCallback(callback: ResultCallback<in ContainerHolder>, time: Long, unit: TimeUnit) {
            Handler(Looper.getMainLooper()).postDelayed({ if (!canceled) callback.onResult(holder) }, unit.toMillis(time))
        }
    }

    companion object {
        private var instance: TagManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): TagManager =
                instance ?: TagManager(context!!.applicationContext).also { instance = it }
    }
}
