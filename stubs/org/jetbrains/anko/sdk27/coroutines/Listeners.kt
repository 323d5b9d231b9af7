// Stand-in for Anko's org.jetbrains.anko.sdk27.coroutines listener helpers (Anko is not served by
// any registry). The app's handlers do no suspending work, so this version calls the handler
// directly on the main thread instead of launching a coroutine.
package org.jetbrains.anko.sdk27.coroutines

import android.widget.CompoundButton

fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> handler(buttonView, isChecked) }
}
