package us.ixdelin.uvsense.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.CountDownLatch
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.utils.getIsShowingPrePermissionDialog

/**
 * Runs one location-cache refresh and holds the worker thread until it finishes or is skipped.
 */
class LocationDataFetchingWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val signal = CountDownLatch(1)

        if (!getIsShowingPrePermissionDialog()){ //in case the user is seeing the pre permission dialog, we skip this
            // Both callbacks release the latch, so a failed refresh cannot leave await blocked.
            LocationData.refreshLocationCache(onSuccess = { signal.countDown() }, onFailure = { signal.countDown() })
        }else{
            // Released at once so that await returns immediately.
            signal.countDown()
        }

        try {
            signal.await() //wait for the async request to complete
        } catch (e: InterruptedException) {
        }

        // Always reports success, even when interrupted or when the refresh failed.
        return Result.success()
    }

}
