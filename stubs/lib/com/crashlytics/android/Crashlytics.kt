// Stand-in for com.crashlytics.android.Crashlytics: a Fabric kit that reports nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
