/*
 * Shows one FAQ entry by reading "question" and "answer" from the launching intent's extras, each
 * defaulting to an empty string, into two text views next to interstitial and banner ad loads.
 */
package com.melveno.Nishant

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.melveno.Others.LoadAdView
import com.melveno.R
import com.google.android.gms.ads.AdView

class Activity_FAQ_Details : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq_details)
        // The extras bundle itself must be present; the !! throws if the activity starts without
        // one.
        val question = intent.extras!!.getString("question","")
        val answer = intent.extras!!.getString("answer","")
        LoadAdView().loadInterstitial(this)
        LoadAdView(findViewById<AdView>(R.id.adViewBanner))
        findViewById<TextView>(R.id.txtQuestion).text=question.toString()
        findViewById<TextView>(R.id.txtAnswer).text=answer.toString()
    }
}
