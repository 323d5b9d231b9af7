package com.melveno

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.melveno.Nishant.Activity_Inner_Offer_Loot_and_Shoping
import com.melveno.Nishant.Offers_Activity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OffersTest {
    @Before
    fun server() {
        TestSupport.startServer()
    }

    /** Row [i] as shown once the list is scrolled to it. */
    private fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        TestSupport.idleUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Clicks the row, opens the detail with the intent the row sent; returns it and the button's link. */
    private fun openDetail(offers: Offers_Activity, row: View): Activity_Inner_Offer_Loot_and_Shoping {
        row.performClick()
        val sent = shadowOf(offers).nextStartedActivity
        assertEquals(Activity_Inner_Offer_Loot_and_Shoping::class.java.name, sent.component!!.className)
        return Robolectric.buildActivity(Activity_Inner_Offer_Loot_and_Shoping::class.java, sent).setup().get()
    }

    private fun clickOpens(detail: Activity_Inner_Offer_Loot_and_Shoping, button: Int): String {
        detail.findViewById<Button>(button).performClick()
        val view = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        return view.dataString!!
    }

    @Test
    fun lootOfferOpensItsDetailWithDownloadAndYoutube() {
        TestSupport.signedInUser()
        val offers = Robolectric.buildActivity(Offers_Activity::class.java).setup().get()
        val loot = offers.findViewById<RecyclerView>(R.id.rvLootOffer)
        TestSupport.idleUntil { loot.adapter!!.itemCount == 3 }
        val first = row(loot, 0)
        assertEquals("1. Install and open the quiz app", text(first, R.id.txtOfferTitle))
        assertEquals("Install, open it once and earn a bonus.", text(first, R.id.txtOfferDiscription).trim())
        // An ad on every third row only.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (0..2).map { row(loot, it).findViewById<View>(R.id.relAdView).visibility })

        val detail = openDetail(offers, row(loot, 2))
        assertEquals("3. Play the word game", text(detail.window.decorView, R.id.txtLootTitle))
        assertEquals("2019-06-07", text(detail.window.decorView, R.id.txtDateOffer))
        assertEquals("DOWNLOAD APP FROM HERE", detail.findViewById<Button>(R.id.btDownloadApp).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btYoutube).visibility)
        assertEquals("<p>Reach level 5 for the reward.</p>", shadowOf(detail.findViewById<WebView>(R.id.webViewDesc)).lastLoadData.data)
        assertEquals("https://earnapp.example/loot/3", clickOpens(detail, R.id.btDownloadApp))
        assertEquals("https://www.youtube.com/watch?v=3", clickOpens(detail, R.id.btYoutube))
    }

    @Test
    fun shoppingTabKeepsPagerInStepAndItsDetailHasNoYoutube() {
        TestSupport.signedInUser()
        val offers = Robolectric.buildActivity(Offers_Activity::class.java).setup().get()
        val tabs = offers.findViewById<TabLayout>(R.id.tabLayout)
        val pager = offers.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(listOf("LOOT OFFERS", "SHOPPING OFFERS"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(1)!!.select()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(0, tabs.selectedTabPosition)
        pager.currentItem = 1
        assertEquals(1, tabs.selectedTabPosition)

        val shop = offers.findViewById<RecyclerView>(R.id.rvShoppingOffer)
        TestSupport.idleUntil { shop.adapter!!.itemCount == 2 }
        val detail = openDetail(offers, row(shop, 1))
        assertEquals("2. Buy one get one on snacks", text(detail.window.decorView, R.id.txtLootTitle))
        assertEquals("SHOP FROM HERE", detail.findViewById<Button>(R.id.btDownloadApp).text.toString())
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btYoutube).visibility)
        assertEquals("<p>Valid this week only.</p>", shadowOf(detail.findViewById<WebView>(R.id.webViewDesc)).lastLoadData.data)
        assertEquals("https://earnapp.example/shop/2", clickOpens(detail, R.id.btDownloadApp))
    }
}
