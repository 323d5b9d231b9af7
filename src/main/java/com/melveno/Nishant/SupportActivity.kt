/*
 * Builds the support menu: a toolbar titled SUPPORT, a banner ad and an interstitial ad, then one
 * click handler per row or button. FAQ and Contact Us open their own activities. Terms and About
 * both reuse TermsAndConditions, passing it a title and a URL. Help videos and the social buttons
 * open links from MySharedPrefs in a browser through Anko's browse.
 */
package com.melveno.Nishant

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.LinearLayout

import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.Others.MySharedPrefs
import com.melveno.R
import com.melveno.Urls
import com.google.android.gms.ads.AdView

import org.jetbrains.anko.browse
import org.jetbrains.anko.startActivity

class SupportActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        LoadToolbar().toolbar(this,"SUPPORT")
        val adView = findViewById<AdView>(R.id.adViewBanner)
        LoadAdView(adView)
        LoadAdView().loadInterstitial(this)
        findViewById<LinearLayout>(R.id.llFaq).setOnClickListener {
            startActivity<Activity_Faq>()
        }
        findViewById<LinearLayout>(R.id.llContactUs).setOnClickListener {
            startActivity<Contact_UsActivity>()
        }
        findViewById<LinearLayout>(R.id.llHelpVideos).setOnClickListener {
            // The link is read from shared preferences at click time, so a value saved after this
            // screen opened is still used.
            browse(MySharedPrefs(applicationContext).getHelpVideo().toString())
        }
        findViewById<LinearLayout>(R.id.llTerms).setOnClickListener {
            // The "title" and "url" keys must match the names TermsAndConditions reads from its
            // extras; a different key would leave that screen without its value.
            startActivity<TermsAndConditions>("title" to "Terms & Condition", "url" to Urls.TERMS)
        }
        findViewById<LinearLayout>(R.id.llAbout).setOnClickListener {
            // The same target activity serves About Us with another title and URL, so only these
            // two extras set what is shown.
            startActivity<TermsAndConditions>("title" to "ABOUT US", "url" to Urls.ABOUT_US)
        }

        findViewById<Button>(R.id.btnFB).setOnClickListener {
            // Each social button reads its own stored link when tapped and hands it to the
            // browser.
            browse(MySharedPrefs(applicationContext).getFbLink().toString())
        }
        findViewById<Button>(R.id.btnTelegram).setOnClickListener {
            browse(MySharedPrefs(applicationContext).getTelegramLink().toString())
        }
        findViewById<Button>(R.id.btnYoutube).setOnClickListener {
            browse(MySharedPrefs(applicationContext).getYoutubeLink().toString())
        }
    }

}
