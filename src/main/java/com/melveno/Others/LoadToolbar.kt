/*
 * Sets up the activity's custom toolbar: it blanks the Toolbar's own title, shows the given text
 * in a separate TextView, and makes the close icon finish the activity.
 */
package com.melveno.Others

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melveno.R

class LoadToolbar
{
    fun toolbar(act: Activity?,title:String="")
    {

        // Safe calls skip each step when act is null or a view id is not in the layout.
        act?.findViewById<Toolbar>(R.id.myToolbar)?.title = ""
        act?.findViewById<TextView>(R.id.txtTitle)?.text = title

        act?.findViewById<ImageView>(R.id.icCloseToolbar)?.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                act.finish()
            }

        })
    }
}
