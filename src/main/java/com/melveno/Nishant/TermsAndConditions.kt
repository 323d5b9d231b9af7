/*
 * Shows a web page inside a WebView with a toolbar, a banner ad and an interstitial ad. The
 * launching intent supplies the toolbar text as "title" and the page address as "url".
 */
package com.melveno.Nishant

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView

import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.R
import com.google.android.gms.ads.AdView

class TermsAndConditions : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_conditions)
        // Reads extras directly, so the activity must be started with both keys set, as
        // SupportActivity does.
        val title = intent.extras.getString("title")
        LoadToolbar().toolbar(this,title)
        val adView = findViewById<AdView>(R.id.adViewBanner)
        LoadAdView(adView)
        LoadAdView().loadInterstitial(this)
        findViewById<WebView>(R.id.webView).loadUrl(intent.extras.getString("url"))
        val webSettings = findViewById<WebView>(R.id.webView).getSettings()
        // Turns on JavaScript for the WebView's settings after the load has been requested.
        webSettings.javaScriptEnabled = true
    }
}
