/*
 * Fills four text views from stored preferences, then loads the ads and the toolbar. openUrl is a
 * click handler that opens a mail composer or a browser using the tapped view's own text as the
 * address.
 */
package com.melveno.Nishant

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView

import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MySharedPrefs
import com.melveno.R
import com.google.android.gms.ads.AdView

import org.jetbrains.anko.browse
import org.jetbrains.anko.email

class Contact_UsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact__us)
        var prefs = MySharedPrefs(applicationContext)
        findViewById<TextView>(R.id.txtEmailLink).text = prefs.getContactMail()
        findViewById<TextView>(R.id.txtTelegramLink).text = prefs.getTelegramLink()
        findViewById<TextView>(R.id.txtFacebookLink).text = prefs.getFbLink()
        findViewById<TextView>(R.id.txtInstaLink).text = prefs.getInstaLink()

        LoadAdView(findViewById<AdView>(R.id.adView))
        LoadAdView(findViewById<AdView>(R.id.adViewBanner))
        LoadAdView().loadInterstitial(this)


        LoadToolbar().toolbar(this@Contact_UsActivity,"CONTACT US")



    }

    // Opens the tapped link: a mail composer for the email entry, the browser otherwise
    fun openUrl(view: View) {
        // Views that are not TextViews do nothing.
        if (view is TextView) {
            // Only the tag "email" opens mail. Any other tag, including none, passes the text to
            // browse.
            if (view.tag == "email") {
                email(view.text.toString(), "Contact Us", "Send From "+resources.getString(R.string.app_name)+" Application")
            } else {
                browse(view.text.toString())
            }
        }
    }
}
