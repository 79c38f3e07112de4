/*
 * Hosts a single TrendsFragment under a statistics title in the generic layout, serving as the
 * HomeActivityInterface host that fragments call back into. onCreate sets the title and its color,
 * swaps the fragment into the frame and makes the back icon close the activity. resetAllText
 * rebuilds the title the same way. showFragment replaces whatever occupies fragments_frameLayout
 * and remembers it in selectedFragment.
 */
package us.ixdelin.uvsense.controllers.trends

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import kotlinx.android.synthetic.main.activity_generic.*
import org.jetbrains.anko.textColor
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.HomeActivityInterface
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.extensions.changeBackgroundColor
import us.ixdelin.uvsense.utils.Log
import java.util.Locale

class TrendsActivity : LocationPermissionBaseActivity(), HomeActivityInterface {
    override fun resetAllText() {
        tv_title.text = getString(R.string.statistics).toUpperCase(Locale.getDefault())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_generic)

        // Uppercased with the device's default locale, matching resetAllText so both paths give
        // identical text.
        tv_title.text = getString(R.string.statistics).toUpperCase(Locale.getDefault())
        tv_title.textColor = getColor(R.color.melange_grey)
        showFragment(TrendsFragment())
        iv_back.setOnClickListener {
            finish()
        }
    }
    
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    private var selectedFragment: Fragment? = null

    /**
     * Replace rather than add, so only the newest fragment stays in the frame; commit is
     * asynchronous, so the swap runs later on the main thread.
     */
    override fun showFragment(fragment: HomeBaseFragment) {
        selectedFragment = fragment
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragments_frameLayout, fragment)
        ft.commit()
    }

    override fun renderFinished() {
        Log.e("AboutActivity", "renderFinished called")
    }

    override fun setupToolbar(elevation: Float, color: Int) {
        custom_toolbar.changeBackgroundColor(color)
        custom_toolbar.elevation = elevation
    }

    /**
     * Always allows full-screen notifications while this screen is shown.
     */
    override fun canShowFullScreenNotification(): Boolean = true
}
