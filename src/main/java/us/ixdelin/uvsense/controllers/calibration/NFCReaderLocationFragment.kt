/*
 * Walks the user through up to eight phone positions to find where the NFC reader is. Each
 * position shows its own picture, and a scan request for the current position goes to the host
 * through CallBack. The host calls makeRetryNTryNextVisible when it wants the retry and next-area
 * buttons shown instead of the scan button. The next-area button moves to the following position
 * and resets the buttons to the scan state.
 */
package us.ixdelin.uvsense.controllers.calibration

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_nfc_reader_loaction.*
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BackBaseFragment
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.NfcLocation
import us.ixdelin.uvsense.utils.getSpannableHighlightText

class NFCReaderLocationFragment : BackBaseFragment() {

    /**
     * The index of the current position. Only this class can change it, and it stays in the range
     * 0 to 7 through the modulo in the next-area listener.
     */
    var currentNFCPos = 0
        private set

    private var callBack: CallBack? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_nfc_reader_loaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
        setListeners()
    }

    override fun getTagText(): String = NFCReaderLocationFragment.javaClass.canonicalName

    private fun setup() {
        setTextsDynamically()
        // Looks up the NfcLocation whose id matches the position; if none matches, resource id 0
        // is passed.
        mobileImg.setImageResource(NfcLocation.values().find { it.id == currentNFCPos }?.resourceId ?:0)
        tryToScan.visibility = View.VISIBLE
        retry.visibility = View.GONE
        tryNext.visibility = View.GONE
    }

    private fun setTextsDynamically() {
        val languageContext = UVPApp.appContext.languageContext
        headerText.text = languageContext.getString(R.string.let_s_locate_nfc_reader)
        // Needs the fragment to be attached, since context is forced non-null here.
        locatedText.text = getSpannableHighlightText(context!!,
            languageContext.getString(R.string.calibration_msg),
            languageContext.getString(R.string.nfc_located_text_highlighted_part)
        )
        tryToScan.text = languageContext.getString(R.string.try_to_scan)
        retry.text = languageContext.getString(R.string.retry)
        tryNext.text = languageContext.getString(R.string.try_next_area)
    }

    private fun setListeners() {
        tryToScan.setOnClickListener {
            // The button is disabled for 500 ms to ignore repeated taps; the re-enable is skipped
            // once the fragment has been removed.
            tryToScan.isEnabled = false
            Do.after(500) {
                if (hasFragmentRemoved()) return@after
                tryToScan.isEnabled = true
            }
            // After onDetach the callback is null, so a tap then does nothing.
            callBack?.tryToScan(currentNFCPos)
        }
        retry.setOnClickListener {
            retry.isEnabled = false
            Do.after(500) {
                if (hasFragmentRemoved()) return@after
                retry.isEnabled = true
            }
            callBack?.tryToScan(currentNFCPos)
        }
        tryNext.setOnClickListener {
            tryNext.isEnabled = false
            Do.after(500) {
                if (hasFragmentRemoved()) return@after
                tryNext.isEnabled = true
            }
            // Wraps around after the last position, for example (7 + 1) % 8 = 0.
            currentNFCPos = (currentNFCPos + 1) % 8
            mobileImg.setImageResource(NfcLocation.values().find { it.id == currentNFCPos }?.resourceId ?:0)
            tryToScan.visibility = View.VISIBLE
            retry.visibility = View.GONE
            tryNext.visibility = View.GONE
        }
    }

    fun makeRetryNTryNextVisible() {
        tryToScan.visibility = View.GONE
        retry.visibility = View.VISIBLE
        tryNext.visibility = View.VISIBLE
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Attaching to a context that does not implement CallBack throws here.
        if (context is CallBack) {
            callBack = context
        } else {
            throw RuntimeException("$context must implement NFCReaderLocationFragment.CallBack")
        }
    }

    override fun onDetach() {
        super.onDetach()
        callBack = null
    }

    /**
     * Reapplies every label from the current language context.
     */
    override fun resetAllTexts() {
        setTextsDynamically()
    }

    override fun onBackPressed(): Boolean {
        return false;
    }

    interface CallBack {
        fun tryToScan(nfcLocation: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance() = NFCReaderLocationFragment()
    }
}
