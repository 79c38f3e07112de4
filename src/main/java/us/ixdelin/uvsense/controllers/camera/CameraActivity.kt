/*
 * Hosts a camera fragment and turns its two callbacks into this activity's result before
 * finishing. Cancelling returns RESULT_CANCELED with no data. Saving returns RESULT_OK with an
 * intent that carries the callback's value under "data". The fragment is told to use the
 * back-facing camera and is given the caller's "image_name" extra unchanged.
 */
package us.ixdelin.uvsense.controllers.camera

import android.app.Activity
import android.hardware.Camera
import android.os.Bundle

import org.jetbrains.anko.internals.AnkoInternals

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.utils.Log

class CameraActivity : LocationPermissionBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        val imageName = intent.getStringExtra("image_name")
        val fragment = CameraFragment.newInstance({
            setResult(Activity.RESULT_CANCELED, null)
            finish()
        }, {
            Log.e("CameraActivity", "SaveButtonCLicked")
            // The intent only carries the extra back to the caller. Its target class is not used
            // for launching.
            setResult(Activity.RESULT_OK, AnkoInternals.createIntent(this, Activity::class.java, arrayOf("data" to it)))
            finish()
        })

        fragment.arguments = Bundle().apply {
            putInt("cameraFacing", Camera.CameraInfo.CAMERA_FACING_BACK)
            putString("image_name", imageName)
        }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    override fun canShowFullScreenNotification(): Boolean {
        return true
    }

    override fun resetAllText() {

    }
}
