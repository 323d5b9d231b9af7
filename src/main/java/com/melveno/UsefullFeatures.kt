/*
 * Provides UI helpers built around a Context: red auto-hiding tooltips, clearing of
 * TextInputLayout errors as the user types, and a no-internet overlay. The constructor inflates
 * layout_no_internet into myView, but noInternet works on views found inside the parent it is
 * given. noInternet checks connectivity through CheckNetwork and calls the success callback only
 * once a connection is seen.
 */
package com.melveno

import android.content.Context
import android.graphics.Color
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.melveno.Others.CheckNetwork
import com.github.florent37.viewtooltip.ViewTooltip

class UsefullFeatures(val context: Context?) {

    var viewAdded: Boolean = false
    var myView: View? = null

    init {
        // The inflater cast runs on every construction, so context must be non-null and able to
        // supply a layout inflater.
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        myView = inflater.inflate(R.layout.layout_no_internet, null)
    }

    fun tooltip(view: View, text: String, direction: ViewTooltip.Position) {
        try {
            // The tooltip hides itself after 2000 ms. Any exception from building or showing it is
            // printed and not rethrown, so the caller carries on.
            ViewTooltip.on(view)
                    .autoHide(true, 2000)
                    .text(text)
                    .position(direction)
                    .corner(15)
                    .color(Color.parseColor("#E84C3D"))
                    .textColor(Color.parseColor("#ffffff"))
                    .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onTextChange(editText: EditText?, textInputLayout: TextInputLayout?) {
        editText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // The error is cleared before the first character changes, so the message
                // disappears as soon as the user starts correcting the field.
                textInputLayout?.isErrorEnabled = false
                textInputLayout?.error = null
            }

        })
    }

    // Shows the no-internet overlay with a reload button until a connection is available
    fun noInternet(parent: ViewGroup?, successFunc: () -> Unit) {
        // Each tap on reload runs this check again and sets a fresh click listener while still
        // offline. successFunc runs only on the branch that finds a connection, once per check
        // that succeeds.
        if (CheckNetwork.isConnected(context)) {
            parent?.findViewById<View>(R.id.relNoInternet)?.visibility = View.GONE
            successFunc()
        } else {
            parent?.findViewById<View>(R.id.relNoInternet)?.visibility = View.VISIBLE
            parent?.findViewById<View>(R.id.btnReload)?.setOnClickListener {
                noInternet(parent, successFunc)
            }
        }
    }

}
