// Stand-in for Anko's org.jetbrains.anko.sdk25.coroutines.onClick: the handler runs plainly on click.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }
