// Stand-in for Anko's org.jetbrains.anko.support.v4 Fragment helpers (Anko is not served by any
// registry): browse from a support-library Fragment.
package org.jetbrains.anko.support.v4

import android.support.v4.app.Fragment
import org.jetbrains.anko.browse as contextBrowse

// Opens url with ACTION_VIEW from the fragment's activity; false when no app handles it
fun Fragment.browse(url: String): Boolean = requireActivity().contextBrowse(url)
