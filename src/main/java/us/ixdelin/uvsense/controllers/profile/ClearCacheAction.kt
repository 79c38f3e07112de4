package us.ixdelin.uvsense.controllers.profile

import us.ixdelin.uvsense.UVPApp

/**
 * Action for clearing the app cache directory*/
object ClearCacheAction : () -> Unit {
    override fun invoke() {
        //Clear app cache
        val cache = UVPApp.appContext.cacheDir
        // Deletes the cache directory itself too; the returned success flag is ignored.
        cache.deleteRecursively();
    }
}
