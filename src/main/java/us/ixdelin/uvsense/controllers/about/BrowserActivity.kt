/*
 * Shows a web page inside the app. The launching intent supplies the URL, the title and an
 * optional suffix, and tracking query parameters are appended unless the link is a PDF or a
 * sunscreen link. The URL is first probed with OkHttp: a Content-Type mentioning pdf loads it
 * through an embedded document viewer, and anything else, including a network failure, loads it
 * directly. A loading dialog opened before the probe is dismissed when the WebView finishes a
 * page, which also refreshes the back and next arrows.
 */
package us.ixdelin.uvsense.controllers.about

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseActivity
import us.ixdelin.uvsense.controllers.bases.BaseDialog
import us.ixdelin.uvsense.extensions.changeBackgroundColor
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.LoadingDialog

class BrowserActivity : BaseActivity() {
    lateinit var loadingDialog : BaseDialog
    lateinit var url : String
    private val defaultUrlSuffix1 = "?utm_source=App&utm_medium=My%20Skin%20Track%20UV&utm_channel=Referral"
    private val defaultUrlSuffix2 = "&utm_source=App&utm_medium=My%20Skin%20Track%20UV&utm_channel=Referral"
    /**
     * The target URL is URL-encoded and appended after this prefix as the value of its url
     * parameter.
     */
    private val prefixForEmbeddedPdf = "https://drive.google.com/viewerng/viewer?embedded=true&url="

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_browser)
        findViewById<FrameLayout>(R.id.custom_toolbar).changeBackgroundColor(-1)

        setup()
        setListeners()
        // The result is set to OK up front, whatever happens while the page loads.
        setResult(Activity.RESULT_OK)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setup() {
        val isApplySunscreenUrl =
                intent.getBooleanExtra("is_apply_sunscreen_link", false)
        url = intent.getStringExtra("url_to_open")
        // An explicit url_suffix extra always wins, even an empty one. Without it, sunscreen links
        // and URLs ending in .pdf get no suffix, and any other URL gets the "&" or "?" form
        // depending on whether it already contains "?".
        val urlSuffix = intent.getStringExtra("url_suffix") ?:
                if (isApplySunscreenUrl) {
                    // url should remain same
                    ""
                }
                else {
                    // url should be customized
                    if (url.endsWith(".pdf")) ""
                    else if(url.contains("?")) defaultUrlSuffix2 else defaultUrlSuffix1
                }

        // change title
        findViewById<CustomFontTextView>(R.id.tv_browser_title).text =
                intent.getStringExtra("page_title")

        // set back and next buttons initially disabled
        toggleBack(false)
        // Both arrows stay disabled, with light icons, until the first page finishes.
        toggleNext(false)

        findViewById<WebView>(R.id.web_view).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, newUrl: String) {
                    super.onPageFinished(view, newUrl)
                    // dismiss loading dialog
                    if (loadingDialog.isAdded) {
                        loadingDialog.dismissAllowingStateLoss()
                    }

                    // toggle back and next buttons appropriately
                    toggleNext(view.canGoForward())
                    toggleBack(view.canGoBack())
                }
            }
        }

        // show loading dialog
        val loadingMsg = UVPApp.appContext.languageContext.getString(R.string.loading_msg,
                intent.getStringExtra("page_title"))
        // The dialog must be assigned before the request starts below, because onPageFinished
        // reads this lateinit field only after a load has begun.
        loadingDialog = openLoadingDialog(loadingMsg, true) {
            closeDialog(loadingDialog)
        }

        // load url dynamically
        hitUrlWithOkHttpAndAccordinglyCallLoadUrl(url + urlSuffix)
    }

    /**
     * A new client is built for each call. The callbacks run off the main thread, so every WebView
     * call is posted with runOnUiThread.
     */
    private fun hitUrlWithOkHttpAndAccordinglyCallLoadUrl(urlString : String) {
        val client = OkHttpClient.Builder().build()

        val request = Request.Builder()
                .url(urlString)
                .build()

        client.newCall(request).enqueue(object: Callback {
            // If the probe fails, the URL is still loaded directly so the WebView can report the
            // error itself.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    findViewById<WebView>(R.id.web_view).loadUrl(urlString)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Only the header is needed, so the response is closed at once and its body is
                // never read.
                val contentType = response.headers().get("Content-Type")
                response.close()
                // A plain substring test, so "application/pdf" counts as a PDF. Note that the
                // encoded string already includes the suffix.
                if (contentType == null || !contentType.contains("pdf")) {
                    // not a pdf, load normally
                    runOnUiThread {
                        findViewById<WebView>(R.id.web_view).loadUrl(urlString)
                    }
                    return
                }

                runOnUiThread {
                    findViewById<WebView>(R.id.web_view).loadUrl(
                            prefixForEmbeddedPdf + URLEncoder.encode(urlString, "UTF-8"))
                }
            }
        })
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@BrowserActivity.finish()
            }
        })

        findViewById<ImageView>(R.id.iv_browse_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<WebView>(R.id.web_view).goBack()
            }
        })

        findViewById<ImageView>(R.id.iv_browse_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<WebView>(R.id.web_view).goForward()
            }
        })

        findViewById<ImageView>(R.id.iv_refresh).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<WebView>(R.id.web_view).reload()
            }
        })
    }

    /**
     * Enabled arrows show the dark icon and disabled arrows show the light icon; toggleNext below
     * follows the same rule.
     */
    private fun toggleBack(enable : Boolean) {
        findViewById<ImageView>(R.id.iv_browse_back).isEnabled = enable
        if (enable) {
            findViewById<ImageView>(R.id.iv_browse_back).setImageResource(R.drawable.ic_back_arrow_dark)
        }
        else {
            findViewById<ImageView>(R.id.iv_browse_back).setImageResource(R.drawable.ic_back_arrow_light)
        }
    }

    private fun toggleNext(enable : Boolean) {
        findViewById<ImageView>(R.id.iv_browse_next).isEnabled = enable
        if (enable) {
            findViewById<ImageView>(R.id.iv_browse_next).setImageResource(R.drawable.ic_next_arrow_dark)
        }
        else {
            findViewById<ImageView>(R.id.iv_browse_next).setImageResource(R.drawable.ic_next_arrow_light)
        }
    }

    override fun resetAllText() {}

    /**
     * The dialog is not cancelable, so only its close button or a finished page removes it. It is
     * shown with its class name as the fragment tag.
     */
    override fun openLoadingDialog(loadingMsg: String, shouldShowCloseButton : Boolean,
                                   onClose: (() -> Unit)?): BaseDialog {
        val dialog =
                LoadingDialog.newInstance(loadingMsg, shouldShowCloseButton)
                        .apply {
                            this.setOnClose(onClose)
                            isCancelable = false
                        }
        val transaction = supportFragmentManager.beginTransaction()
        dialog.show(transaction, dialog::class.java.name)
        return dialog
    }

    override fun canShowFullScreenNotification(): Boolean {
        return true
    }
}
