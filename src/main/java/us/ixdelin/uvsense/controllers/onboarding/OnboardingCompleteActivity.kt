/*
 * Shows the last onboarding screen, fills its texts from the app's language context and sends each
 * tap to the next screen. Pair now passes a lambda to checkAndOpenNFCReader, and that lambda
 * starts CalibrationActivity with a fragment class name chosen by the device model. Later records
 * the move to home, opens HomeActivity and closes this screen. The image and the tap-to-know text
 * both open BrowserActivity with the same about page.
 */
package us.ixdelin.uvsense.controllers.onboarding

import android.content.Intent
import android.os.Bundle

import kotlinx.android.synthetic.main.activity_onboarding_complete.*

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.about.BrowserActivity
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.controllers.calibration.CalibrationActivity
import us.ixdelin.uvsense.controllers.calibration.CalibrationDoneFragment
import us.ixdelin.uvsense.controllers.calibration.NFCReaderLocationFragment
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.models.AboutPrimaryData
import us.ixdelin.uvsense.utils.getThisDevice
import us.ixdelin.uvsense.utils.getSpannableBoldHeading
import us.ixdelin.uvsense.utils.saveUserMovedToHomeScreen

class OnboardingCompleteActivity : LocationPermissionBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_complete)
        setupView()
        setListeners()
    }

    private fun setupView() {
        setTextsDynamically()
    }

    private fun setTextsDynamically() {
        // Strings come from languageContext rather than this activity, and resetAllText calls this
        // method again, so the texts can be refilled in place.
        val context = UVPApp.appContext.languageContext
        val greatString = context.getString(R.string.Great)
        // The header is set twice: this joined plain text is read back on the next line and passed
        // with the Great string to getSpannableBoldHeading, whose result replaces it.
        headerText.text = "$greatString ${context.getString(R.string.YourProfileIsComplete)}"
        headerText.text = getSpannableBoldHeading(headerText.text.toString(), context.getString(R.string.Great))
        mustPairText.text = context.getString(R.string.must_pair_msg)
        tapToKnowText.text = context.getString(R.string.tap_to_know_more)
        pairNowText.text = context.getString(R.string.pair_now_text)
        doItLaterText.text = context.getString(R.string.do_it_later)
    }

    private fun setListeners() {

        pairNowText.setOnClickListener {
            tagEvent(Category.DEVICE, Action.SELECT, "pair now")
            // Both branches start CalibrationActivity with coming_from_onboarding set to true;
            // only the top-model branch adds the NFC position and the model name.
            checkAndOpenNFCReader {
                // Top models go straight to the calibration result; others first show where the NFC reader is
                if (getThisDevice().isTopModel()) showCalibrationDoneScreen(getThisDevice().getNfcPosition(), getThisDevice().getBrandModelCombinedName())
                else showNFCReadLocationScreen()
            }
        }
        doItLaterText.setOnClickListener {
            tagEvent(Category.DEVICE, Action.SELECT, "later")
            // The home-screen flag is saved before HomeActivity starts.
            saveUserMovedToHomeScreen()
            startActivity(Intent(this@OnboardingCompleteActivity, HomeActivity::class.java))
            // finish removes this screen from the back stack, so Back from home does not return to
            // it.
            finish()
        }
        nfcTagImg.setOnClickListener {
            openCustomBrowser(AboutPrimaryData.ABOUT_UVSENSE.value, AboutPrimaryData.ABOUT_UVSENSE.url)
        }
        tapToKnowText.setOnClickListener {
            openCustomBrowser(AboutPrimaryData.ABOUT_UVSENSE.value, AboutPrimaryData.ABOUT_UVSENSE.url)
        }
    }

    internal fun showNFCReadLocationScreen() {
        val intent = Intent(this@OnboardingCompleteActivity, CalibrationActivity::class.java)
        // Extras use plain string keys, so these names and the ones the receiving activity reads
        // must stay the same.
        intent.putExtra("fragment_to_open", NFCReaderLocationFragment::class.java.name)
        intent.putExtra("coming_from_onboarding", true)
        startActivity(intent)
    }

    internal fun showCalibrationDoneScreen(position: Int, modelName: String) {
        val intent = Intent(this@OnboardingCompleteActivity, CalibrationActivity::class.java)
        intent.putExtra("fragment_to_open", CalibrationDoneFragment::class.java.name)
        intent.putExtra("coming_from_onboarding", true)
        // nfc_position and brand_model_name are sent only on this path.
        intent.putExtra("nfc_position", position)
        intent.putExtra("brand_model_name", modelName)
        startActivity(intent)
    }

    private fun openCustomBrowser(title: String, url: String) {
        val intent = Intent(this, BrowserActivity::class.java)
        intent.putExtra("url_to_open", url)
        intent.putExtra("page_title", title)
        startActivity(intent)
    }

    override fun resetAllText() {
        setTextsDynamically()
    }

    /**
     * Returns true in every case.
     */
    override fun canShowFullScreenNotification(): Boolean {
        return true
    }
}
