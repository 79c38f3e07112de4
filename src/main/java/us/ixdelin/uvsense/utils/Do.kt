/*
 * Runs work on a Handler bound to the calling thread's Looper, either after a delay or at the end
 * of its message queue. Seconds are turned into milliseconds, so 1.5 becomes 1500.
 */
package us.ixdelin.uvsense.utils

import android.os.Handler

class Do {
    companion object {
        fun after(seconds: Float, work:()->Unit){
            after(((seconds * 1000).toLong()), work)
        }

        fun after(milliseconds: Long, work:()->Unit){
            Handler().postDelayed({
                work()
            }, milliseconds)
        }

        fun atEoq(work:()->Unit){
           Handler().post {
                work()
            }
        }
    }
}
