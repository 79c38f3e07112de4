/*
 * Defines sync state for objects sent to a remote store, and a throttle that decides whether an
 * add request may go out.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.utils.ADD_RETRY_THRESHOLD_TIME
import us.ixdelin.uvsense.utils.Log

interface RemotePersistable {
    companion object {
        const val errorMsg = "An add request has already been sent with in the threshold time."
    }

    var isSynced: Boolean
    var lastAddAttemptTime: Long
    var externalId: Int

    fun saveToRealm()

    val latestInstance: RemotePersistable

    fun shouldSendAddRequest(): Boolean {
        // This reads the stored copy's attempt time rather than this instance's, so an outdated
        // in-memory object still sees recent attempts.
        val lastAttempt = latestInstance.lastAddAttemptTime
        val currentTime = System.currentTimeMillis()
        val diff = (currentTime - lastAttempt)
        // Allow at most one add request within five minutes
        val shouldAdd = diff > ADD_RETRY_THRESHOLD_TIME
        Log.e("RemotePersistable", "lastAttempt: $lastAttempt, currentTime: $currentTime, Diff: $diff, shouldAdd: $shouldAdd")
        if (shouldAdd) {
            // The new attempt time is saved before returning true, so the next check within the
            // threshold returns false.
            lastAddAttemptTime = System.currentTimeMillis()
            saveToRealm()
            return true
        }
        return false
    }
}
