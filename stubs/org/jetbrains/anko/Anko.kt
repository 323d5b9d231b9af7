// Stand-in for the Anko library (org.jetbrains.anko), which no registry serves: the Context and
// View helpers the app calls (startActivity, browse, email, windowManager, textColor,
// backgroundColor), written small against the plain Android API.
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

// Starts activity T with each pair put into the Intent as an extra
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

// Opens url with ACTION_VIEW; false when no app handles it
fun Context.browse(url: String): Boolean {
    // Anko's browse also takes a newTask flag that adds FLAG_ACTIVITY_NEW_TASK; here there is no
    // such flag, and the activity is started without it.
    return try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        false
    }
}

// Opens a mail composer (ACTION_SENDTO mailto:) addressed to email; false when no app handles it
fun Context.email(email: String, subject: String = "", text: String = ""): Boolean {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
    if (subject.isNotEmpty()) {
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    }
    if (text.isNotEmpty()) {
        intent.putExtra(Intent.EXTRA_TEXT, text)
    }
    return try {
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        false
    }
}

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * In Anko this property has no usable getter and reading it throws; here the getter returns
 * currentTextColor.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

// The getter reads a plain colour background; any other background reads as 0
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)
