/*
 * Lets the user choose camera or gallery as an image source, or cancel. newInstance keeps a close
 * handler and two selection lambdas in fields. onViewCreated sets localized labels from the app's
 * language context and then wires the three buttons. Every button first closes the dialog, via the
 * close handler when set or dismissAllowingStateLoss otherwise, and camera and gallery then invoke
 * their lambda.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseDialogWithMargin
import us.ixdelin.uvsense.controllers.bases.DialogFragmentClose

class ImagePickerDialog : BaseDialogWithMargin() {

    companion object {
        fun newInstance(
            dialogFragmentClose: DialogFragmentClose?,
            onGallerySelected: () -> Unit,
            onCameraSelected: () -> Unit
        ): ImagePickerDialog {
            val dialog = ImagePickerDialog()
            // Handlers are plain fields, not arguments; the lateinit ones are set only here, so a
            // dialog built another way only closes when camera or gallery is tapped.
            dialog.closeCallback = dialogFragmentClose
            dialog.onGallerySelected = onGallerySelected
            dialog.onCameraSelected = onCameraSelected
            return dialog
        }
    }

    /**
     * Nullable so that callers passing no DialogFragmentClose fall back to
     * dismissAllowingStateLoss.
     */
    private var closeCallback: DialogFragmentClose? = null
    /**
     * Kept lateinit rather than nullable; reading it uninitialized throws
     * UninitializedPropertyAccessException, hence the isInitialized checks in the click handlers.
     */
    private lateinit var onGallerySelected: () -> Unit
    private lateinit var onCameraSelected :() -> Unit


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_image_picker, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Texts are set before listeners, overriding any text the layout itself defines.
        setTextsDynamically()
        setListeners()
    }

    private fun setListeners() {

        requireView().findViewById<CustomFontTextView>(R.id.camera).setOnClickListener {
            if (closeCallback != null) closeCallback?.closeDialog(this)
            else dismissAllowingStateLoss()
            // The lambda runs after the close request, so it may start another screen without this
            // dialog staying on top.
            if (::onCameraSelected.isInitialized) onCameraSelected();
        }

        requireView().findViewById<CustomFontTextView>(R.id.gallery).setOnClickListener {
            if (closeCallback != null) closeCallback?.closeDialog(this)
            else dismissAllowingStateLoss()
            if (::onGallerySelected.isInitialized) onGallerySelected();
        }

        // Cancel only closes; neither selection lambda is called.
        requireView().findViewById<CustomFontTextView>(R.id.dialogImagePickerButton)
            .setOnClickListener {
                if (closeCallback != null) closeCallback?.closeDialog(this)
                else dismissAllowingStateLoss()
            }

    }

    private fun setTextsDynamically() {
        // Labels are resolved through languageContext instead of the fragment's own context, so
        // they follow the language held by the app.
        val localization : Context = UVPApp.appContext.languageContext


                requireView().findViewById<CustomFontTextView>(R.id.dialogImagePickerHeading)
                .text = localization.getString(R.string.choose_image_source)

        requireView().findViewById<CustomFontTextView>(R.id.camera)
                    .text = localization.getString(R.string.camera)

        requireView().findViewById<CustomFontTextView>(R.id.gallery)
                    .text = localization.getString(R.string.gallery)

        requireView().findViewById<CustomFontTextView>(R.id.dialogImagePickerButton)
            .text = localization.getString(R.string.cancel)

    }
}
