// Stand-in for io.fabric.sdk.android (Fabric, Kit): with() keeps the kits it is given; nothing is sent.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

class Fabric private constructor(val kits: List<Kit>) {
    companion object {
        @Volatile var singleton: Fabric? = null
            private set

        @JvmStatic
        fun with(context: Context, vararg kits: Kit): Fabric = Fabric(kits.toList()).also { singleton = it }
    }
}
