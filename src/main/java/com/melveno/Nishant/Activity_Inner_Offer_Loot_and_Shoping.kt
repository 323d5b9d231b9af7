/*
 * Shows one offer whose fields arrive as intent extras, in one of two modes chosen by the boolean
 * "from" extra: loot offer or shopping offer. Title and date go into text views, the HTML
 * description into a WebView, and the main button opens the site or app link in a browser. Loot
 * mode also shows a second button that opens the YouTube link. An interstitial ad is requested on
 * create and again on back press, and two banner views are passed to LoadAdView.
 */
package com.melveno.Nishant

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.R
import com.google.android.gms.ads.AdView
import org.jetbrains.anko.browse

class Activity_Inner_Offer_Loot_and_Shoping : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_loot_and_shoping)
        LoadAdView().loadInterstitial(this)

        // The default is true, so an intent without "from" opens in loot mode.
        val fromLoot = intent.extras.getBoolean("from",true)
        intent.extras.getString("id","")
        val title = intent.extras.getString("title","")
        val date = intent.extras.getString("date","")
        val description = intent.extras.getString("description","")
        val siteOrAppLink = intent.extras.getString("app_or_site_link","")
        val youtube = intent.extras.getString("youtube","")

        // This listener is set before the mode branch, so both modes share it; only the button
        // text changes per mode. Any exception from opening the link is printed and not shown to
        // the user.
        findViewById<Button>(R.id.btDownloadApp).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                try {
                    browse(siteOrAppLink)
                }
                catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })

        if (fromLoot){
            LoadToolbar().toolbar(this,"LOOT OFFER")
            findViewById<TextView>(R.id.txtLootTitle).text = "$title"
            findViewById<TextView>(R.id.txtDateOffer).text = "$date"
            findViewById<Button>(R.id.btDownloadApp).text = "DOWNLOAD APP FROM HERE"
            findViewById<Button>(R.id.btYoutube).visibility = View.VISIBLE

            findViewById<Button>(R.id.btYoutube).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    try {
                        browse(youtube)
                    }
                    catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            })
        }
        else{
            LoadToolbar().toolbar(this,"SHOPPING OFFERS")
            findViewById<TextView>(R.id.txtLootTitle).text = "$title"
            findViewById<TextView>(R.id.txtDateOffer).text = "$date"
            findViewById<Button>(R.id.btDownloadApp).text = "SHOP FROM HERE"
            // GONE, unlike INVISIBLE, frees the button's layout space in shopping mode.
            findViewById<Button>(R.id.btYoutube).visibility = View.GONE

        }
        // Runs in both modes; the description string is rendered as HTML and decoded as UTF-8.
        findViewById<WebView>(R.id.webViewDesc).loadData(description,"text/html","utf-8")

        LoadAdView(findViewById<AdView>(R.id.adView))
        LoadAdView(findViewById<AdView>(R.id.adViewBanner))
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed(), so the activity has already begun finishing when
        // it is passed as the ad context.
        LoadAdView().loadInterstitial(this)
    }

}
