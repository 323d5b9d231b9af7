/*
 * Sets up the loot offer screen: it loads an interstitial and a banner ad, sets the toolbar title
 * and adds two tabs. A ViewPager whose adapter gets the tab count is linked both ways, so a swipe
 * moves the tab indicator and tapping a tab moves the page.
 */
package com.melveno.Nishant

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity

import com.melveno.Adapter.Adapter_Tab_Lootoffer
import com.melveno.Others.LoadAdView
import com.melveno.Others.LoadToolbar
import com.melveno.R
import kotlinx.android.synthetic.main.activity_offers_.*

class Offers_Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offers_)

        LoadAdView().loadInterstitial(this@Offers_Activity)
        LoadAdView(adViewBanner)
        LoadToolbar().toolbar(this@Offers_Activity,"LOOT OFFER AND DEALS")

        tabLayout.addTab(tabLayout.newTab().setText("LOOT OFFERS"))
        tabLayout.addTab(tabLayout.newTab().setText("SHOPPING OFFERS"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        // The tabs are added before this line, so tabCount is 2 when it is passed to the adapter.
        val adapter = Adapter_Tab_Lootoffer(this@Offers_Activity,supportFragmentManager, tabLayout.tabCount)
        viewPager.adapter = adapter

        // This makes a swipe select the matching tab, while the listener below makes a tab tap
        // change the page.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }
}
