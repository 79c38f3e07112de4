/*
 * Runs SyncUser.startSync on the worker thread and blocks until the third or fourth callback
 * releases the latch; the first two callbacks are ignored. The worker reports success whichever
 * callback fires, and also when interrupted.
 */
package us.ixdelin.uvsense.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.CountDownLatch
import us.ixdelin.uvsense.apis.SyncUser

class SyncDataWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val signal = CountDownLatch(1)

        SyncUser.startSync({}, { _, _ -> }, {_, _ ->signal.countDown() }, {
            signal.countDown()
        })

        try {
            signal.await() //wait for the async request to complete
        } catch (e: InterruptedException) {
        }

        return Result.success()
    }
}
