/*
 * Hosts the about screen. It fills the generic layout, shows the about string uppercased in the
 * current locale as the title, puts an AboutFragment in the frame and closes when the back arrow
 * is tapped.
 */
package us.ixdelin.uvsense.controllers.about

import android.os.Bundle
import android.support.v4.app.Fragment
import java.util.Locale
import kotlinx.android.synthetic.main.activity_generic.*
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.HomeActivityInterface
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.extensions.changeBackgroundColor
import us.ixdelin.uvsense.utils.Log

class AboutActivity: LocationPermissionBaseActivity(), HomeActivityInterface {

    private var selectedFragment: Fragment? = null

    /**
     * Reads the string resource again, so a language change picked up by the activity shows in the
     * title.
     */
    override fun resetAllText() {
        tv_title.text = getString(R.string.about).toUpperCase(Locale.getDefault())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic)
        tv_title.text = getString(R.string.about).toUpperCase(Locale.getDefault())
        showFragment(AboutFragment.newInstance())
        iv_back.setOnClickListener { finish() }
    }

    /**
     * Replaces whatever is in the frame and keeps a reference to the new fragment; the commit is
     * carried out asynchronously, not at once.
     */
    override fun showFragment(fragment: HomeBaseFragment) {
        selectedFragment = fragment
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragments_frameLayout, fragment)
            commit()
        }
    }

    /**
     * Only logs; the host does nothing else when the fragment reports it has rendered.
     */
    override fun renderFinished() {
        Log.e("AboutActivity", "renderFinished called")
    }

    override fun setupToolbar(elevation: Float, color: Int) {
        custom_toolbar.changeBackgroundColor(color)
        custom_toolbar.elevation = elevation
    }

    override fun canShowFullScreenNotification(): Boolean = true

}
