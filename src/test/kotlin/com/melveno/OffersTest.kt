/*
 * Robolectric tests of the offers list and detail screens, the notifications list and push
 * messages, against the server started before each test. The offer tests click a row, take the
 * intent it started and build Activity_Inner_Offer_Loot_and_Shoping from that same intent, so the
 * detail screen sees exactly what the row sent. The notification tests first create server records
 * through TestSupport.post and then open NotificationsActivity. The push tests call
 * MyFirebaseMessagingService.onMessageReceived directly and inspect the one notification it posts,
 * in one case after uploading a picture through the profile endpoint so that the message can point
 * to a real image.
 */
package com.melveno

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.melveno.Activity.NotificationsActivity
import com.melveno.Firebase.MyFirebaseMessagingService
import com.melveno.Model.UserModel
import com.melveno.Nishant.Activity_Inner_Offer_Loot_and_Shoping
import com.melveno.Nishant.Offers_Activity
import com.melveno.Nishant.Splash
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OffersTest {
    @Before
    fun start() {
        TestSupport.startServer()
    }

    /**
     * Reads a TextView's text under the given view as a plain String.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Clicks the row and opens the detail with the intent the row sent. */
    private fun openDetail(offers: Offers_Activity, row: View): Activity_Inner_Offer_Loot_and_Shoping {
        // Building the detail screen from the captured intent shows that the row put everything
        // the detail needs into that intent.
        row.performClick()
        val sent = shadowOf(offers).nextStartedActivity
        assertEquals(Activity_Inner_Offer_Loot_and_Shoping::class.java.name, sent.component!!.className)
        return Robolectric.buildActivity(Activity_Inner_Offer_Loot_and_Shoping::class.java, sent).setup().get()
    }

    /** The link a button of the detail opens. */
    private fun clickOpens(detail: Activity_Inner_Offer_Loot_and_Shoping, button: Int): String {
        detail.findViewById<View>(button).performClick()
        // Reads the intent queued by the detail screen itself, not by the offers screen.
        val view = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Fails unless the button started a view intent, and returns that intent's data URI.
        return view.dataString!!
    }

    @Test
    fun lootOfferOpensItsDetailWithDownloadAndYoutube() {
        TestSupport.signedInUser()
        val offers = Robolectric.buildActivity(Offers_Activity::class.java).setup().get()
        val loot = offers.findViewById<RecyclerView>(R.id.rvLootOffer)
        // The loot list fills from the server with three offers.
        TestSupport.idleUntil { loot.adapter!!.itemCount == 3 }
        val first = TestSupport.row(loot, 0)
        assertEquals("1. Install and open the quiz app", text(first, R.id.txtOfferTitle))
        assertEquals("Install, open it once and earn a bonus.", text(first, R.id.txtOfferDiscription).trim())
        // An ad on every third row only.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (0..2).map { TestSupport.row(loot, it).findViewById<View>(R.id.relAdView).visibility })

        // The third row, the one that shows an ad, still opens its own offer.
        val detail = openDetail(offers, TestSupport.row(loot, 2))
        val d = detail.window.decorView
        assertEquals(listOf("3. Play the word game", "2019-06-07", "DOWNLOAD APP FROM HERE"),
            listOf(R.id.txtLootTitle, R.id.txtDateOffer, R.id.btDownloadApp).map { text(d, it) })
        // The video button is shown for loot offers.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.btYoutube).visibility)
        // The description is loaded into the WebView as HTML data, not as a URL.
        assertEquals("<p>Reach level 5 for the reward.</p>", shadowOf(d.findViewById<WebView>(R.id.webViewDesc)).lastLoadData.data)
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
        // Selecting a tab moves the pager, and moving the pager selects the matching tab, in both
        // directions.
        tabs.getTabAt(1)!!.select()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(0, tabs.selectedTabPosition)
        pager.currentItem = 1
        assertEquals(1, tabs.selectedTabPosition)

        val shop = offers.findViewById<RecyclerView>(R.id.rvShoppingOffer)
        // The shopping list on the second page fills with two offers.
        TestSupport.idleUntil { shop.adapter!!.itemCount == 2 }
        val detail = openDetail(offers, TestSupport.row(shop, 1))
        val d = detail.window.decorView
        assertEquals(listOf("2. Buy one get one on snacks", "SHOP FROM HERE"), listOf(R.id.txtLootTitle, R.id.btDownloadApp).map { text(d, it) })
        // Shopping offers hide the video button and label the main button for shopping.
        assertEquals(View.GONE, d.findViewById<View>(R.id.btYoutube).visibility)
        assertEquals("<p>Valid this week only.</p>", shadowOf(d.findViewById<WebView>(R.id.webViewDesc)).lastLoadData.data)
        assertEquals("https://earnapp.example/shop/2", clickOpens(detail, R.id.btDownloadApp))
    }

    @Test
    fun notificationsShowTitleAndIconByModuleOnAlternatingRows() {
        TestSupport.signedInUser()
        // Done as the signed-in user; the screen then lists three entries, in the reverse order of
        // the posts that made them.
        TestSupport.post("DailyCheckIn")
        TestSupport.post("videopoint", "video_id" to "501")
        TestSupport.post("spin")
        TestSupport.post("spincheck", "level" to "1")
        val act = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.recNotifications)
        TestSupport.idleUntil { list.adapter!!.itemCount == 3 }
        val shown = (0..2).map { TestSupport.row(list, it) }
        assertEquals(listOf("Earned Spin Coins", "Earned by watching video", "Main Balance Updated"), shown.map { text(it, R.id.txtTitle) })
        assertEquals("You won 10 spin coins", text(shown[0], R.id.txtDesc))
        // Icons are chosen by module: a wheel for the spin entry and a coin for the others.
        assertEquals(listOf(R.drawable.ic_wheelsmall, R.drawable.ic_coinsmall, R.drawable.ic_coinsmall),
            shown.map { shadowOf(it.findViewById<ImageView>(R.id.ic).drawable).createdFromResId })
        val grey = act.resources.getColor(R.color.colorGrey)
        // Row backgrounds alternate, grey at even positions and white at odd ones.
        assertEquals(listOf(grey, Color.WHITE, grey), shown.map { (it.background as ColorDrawable).color })
    }

    @Test
    fun blockedUserGetsNoNotifications() {
        TestSupport.signedInUser()
        TestSupport.post("DailyCheckIn")
        // The block flag is set only in prefs, after the check-in, so the server still has an
        // entry that the screen could show.
        TestSupport.prefs.setBlockStatus("1")
        val act = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("You are blocked by admin", ShadowToast.getTextOfLatestToast())
        // A blocked user gets a toast, and the list stays empty.
        assertEquals(0, act.findViewById<RecyclerView>(R.id.recNotifications).adapter!!.itemCount)
    }

    /** A PNG uploaded to the stand-in as the user's picture; returns its address there. */
    private fun servedImage(user: UserModel): String {
        // A real 40x30 PNG, encoded with ImageIO on the JVM side so that it can be uploaded.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // The form carries the stored user's id, token and profile fields along with the image
        // part.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("user_id", user.id!!).addFormDataPart("SecrateKey", TestSupport.prefs.getToken()!!)
            .addFormDataPart("Name", user.name!!).addFormDataPart("Email", user.email!!).addFormDataPart("Mobile_no", user.mobile!!)
            .addFormDataPart("user_image", "push.png", RequestBody.create(MediaType.parse("image/png"), png)).build()
        // startServer's return value is used here as the base address for the upload URL.
        val request = Request.Builder().url(TestSupport.startServer() + "adminpanel/api/updateprofile").post(body).build()
        val reply = OkHttpClient().newCall(request).execute().use { JSONObject(it.body()!!.string()) }
        // The first entry of the reply's data array holds the address at which the uploaded image
        // is served.
        return reply.getJSONArray("data").getJSONObject(0).getString("UserImage")
    }

    /** Hands the service a data message as Firebase does; the notification it posts, tapped, opens Splash. */
    private fun push(vararg data: Pair<String, String>): Notification {
        // setupService creates the service through its lifecycle before the message is handed to
        // it.
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // The sender string only completes the builder; the pairs become the message's data map.
        service.onMessageReceived(RemoteMessage.Builder("x@gcm.googleapis.com").apply { data.forEach { addData(it.first, it.second) } }.build())
        val manager = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification can appear after the call returns, so the test idles until one is
        // posted.
        TestSupport.idleUntil { manager.allNotifications.isNotEmpty() }
        val posted = manager.allNotifications.single()
        assertEquals("MelveNo Notification", posted.extras.getString(Notification.EXTRA_TITLE))
        // The first pair's value is checked as the notification text, so callers must pass the
        // body first.
        assertEquals(data[0].second, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The pending intent behind a tap targets Splash.
        assertEquals(Splash::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        return posted
    }

    @Test
    fun pushWithImageShowsThePicture() {
        val image = servedImage(TestSupport.signedInUser())
        // With an image the server can serve under "key", the notification carries a big picture.
        assertNotNull(push("body" to "New videos are up", "key" to image).extras.get(Notification.EXTRA_PICTURE))
    }

    @Test
    fun pushWithoutLoadableImageIsTextOnly() {
        // Without a "key" entry no picture is attached, and only the text is shown.
        assertNull(push("body" to "Spin again today").extras.get(Notification.EXTRA_PICTURE))
    }
}
