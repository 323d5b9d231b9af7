// Stand-in for Anko's org.jetbrains.anko.sdk27.coroutines listener helpers (Anko is not served by
// any registry). Like Anko, which launches the handler as a coroutine on the main dispatcher, the
// handler runs posted on the main thread, after the code that changed the check state.
package org.jetbrains.anko.sdk27.coroutines

import android.os.Handler
import android.os.Looper
import android.widget.CompoundButton

/**
 * Unlike Anko, this takes no coroutine context, and the handler is a plain lambda, not a
 * suspending one.
 */
fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked ->
        Handler(Looper.getMainLooper()).post { handler(buttonView, isChecked) }
    }
}
