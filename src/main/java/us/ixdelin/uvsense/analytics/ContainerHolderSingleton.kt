/*
 * Process-wide slot for a Tag Manager ContainerHolder; it stays null until assigned.
 */
package us.ixdelin.uvsense.analytics

import com.google.android.gms.tagmanager.ContainerHolder

object ContainerHolderSingleton {
    var containerHolder: ContainerHolder? = null
}
