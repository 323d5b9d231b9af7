/*
 * Shows the about screen from its layout, then calls the toolbar helper with the title "ABOUT US"
 * and starts an interstitial ad load.
 */
package com.melveno.Nishant

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.R

class About_UsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about__us)

        LoadToolbar().toolbar(this,"ABOUT US")
        LoadAdView().loadInterstitial(this)
    }
}
