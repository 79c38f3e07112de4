/*
 * Runs a live camera preview on a TextureView and captures one JPEG. The camera is opened in
 * onResume if the surface already exists, or later from onSurfaceTextureAvailable. It is released
 * in onPause or when the surface is destroyed, and the camera field prevents opening it twice.
 * openCamera picks the camera by facing, turns preview and capture to the display's rotation, and
 * sizes the preview to match.
 */
package us.ixdelin.uvsense.controllers.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import java.io.File

import kotlinx.android.synthetic.main.fragment_camera.*

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

/**
 * Camera preview with capture and cancel. The photo is written as JPEG to
 * getExternalFilesDir(DIRECTORY_PICTURES)/<image_name> and its path passed to onSave.
 * Arguments: "cameraFacing" (Camera.CameraInfo facing) and "image_name".
 */
class CameraFragment : Fragment(), TextureView.SurfaceTextureListener {

    private var onCancel: (() -> Unit)? = null
    private var onSave: ((String) -> Unit)? = null
    /**
     * Non-null only between a successful openCamera and releaseCamera.
     */
    private var camera: Camera? = null

    companion object {
        fun newInstance(onCancel: () -> Unit, onSave: (String) -> Unit) = CameraFragment().apply {
            this.onCancel = onCancel
            this.onSave = onSave
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraCancelButton.text = UVPApp.appContext.languageContext.getString(R.string.cancel)
        cameraCancelButton.setOnClickListener { onCancel?.invoke() }
        cameraCaptureButton.setOnClickListener { takePicture() }
    }

    /**
     * On the first resume the surface may not exist yet; onSurfaceTextureAvailable then opens the
     * camera.
     */
    override fun onResume() {
        super.onResume()
        if (cameraPreview.isAvailable) openCamera(cameraPreview.surfaceTexture)
        else cameraPreview.surfaceTextureListener = this
    }

    override fun onPause() {
        releaseCamera()
        super.onPause()
    }

    private fun openCamera(surface: SurfaceTexture) {
        if (camera != null) return
        // Falls back to the back camera when the argument is missing; with no arguments at all,
        // facing is null and no camera matches.
        val facing = arguments?.getInt("cameraFacing", Camera.CameraInfo.CAMERA_FACING_BACK)
        val info = Camera.CameraInfo()
        // The first camera id with the wanted facing; if none is found there is no preview, and
        // capture does nothing.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == facing
        } ?: return
        val cam = Camera.open(id)
        // Preview and JPEG turned to the display's rotation; a front camera's preview is mirrored.
        val degrees = activity!!.windowManager.defaultDisplay.rotation * 90
        val front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        // Display rotation 0 to 3 times 90 gives degrees. In portrait (0), a back sensor at
        // orientation 90 gives (90 - 0 + 360) % 360 = 90. A front sensor at 270 gives 270, which
        // is shown as (360 - 270) % 360 = 90 to mirror it.
        val rotation = if (front) (info.orientation + degrees) % 360 else (info.orientation - degrees + 360) % 360
        cam.setDisplayOrientation(if (front) (360 - rotation) % 360 else rotation)
        cam.parameters = cam.parameters.apply { setRotation(rotation) }
        val size = cam.parameters.previewSize
        // At 90 or 270 the sensor's landscape size is swapped, so a 1920x1080 preview gets an
        // aspect of 1080x1920.
        if (rotation % 180 == 0) cameraPreview.setAspectRatio(size.width, size.height)
        else cameraPreview.setAspectRatio(size.height, size.width)
        cam.setPreviewTexture(surface)
        cam.startPreview()
        camera = cam
    }

    private fun takePicture() {
        val cam = camera ?: return
        // Disabled so a second tap cannot start another capture while this one runs.
        cameraCaptureButton.isEnabled = false
        // Only the JPEG callback is passed; shutter and raw are null.
        cam.takePicture(null, null, Camera.PictureCallback { data, _ ->
            val file = File(context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES), arguments!!.getString("image_name"))
            // An existing file of that name is overwritten.
            file.writeBytes(data)
            onSave?.invoke(file.absolutePath)
        })
    }

    private fun releaseCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        openCamera(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning true lets the TextureView release the surface itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        releaseCamera()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
