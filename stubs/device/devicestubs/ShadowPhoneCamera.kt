// Stand-in for the phone's camera (android.hardware.Camera over Robolectric's ShadowCamera, whose pictures are
// empty): a picture is a JPEG of what the lens sees, here a dark frame.
package devicestubs

import android.hardware.Camera
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera

@Implements(Camera::class)
class ShadowPhoneCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        shutter?.onShutter()
        val frame = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        jpeg?.onPictureTaken(frame.toByteArray(), null)
    }
}
