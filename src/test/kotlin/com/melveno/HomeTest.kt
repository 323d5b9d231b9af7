/*
 * Robolectric tests of the dashboard screen, run against the local API server that TestSupport
 * starts before each test. The dashboard() helper is the usual way in. It clears the stored
 * minimum-withdraw value, builds DashboardActivity and waits until a new value has been stored and
 * no dialog is showing. Because of that, a test calls TestSupport.signedInUser(), and sets any
 * server or preference state, before calling dashboard(). State is shared through
 * TestSupport.prefs, the Keys globals and the main looper's virtual clock, and delayed work runs
 * only when idleFor, frames or TestSupport.idleUntil advance that clock. Each test drives one
 * area: the drawer, bottom tabs and exit dialog, Home's data and refresh, the offline overlay, the
 * block status, the daily check-in, TimerService, or interstitial scheduling.
 */
package com.melveno

import android.app.ActivityManager
import android.app.Dialog
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import apiserver.ApiServer
import com.google.android.gms.ads.AdView
import com.melveno.Activity.*
import com.melveno.Fragment.*
import com.melveno.Nishant.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.io.File
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Runs before every test, so every screen built here has a server to answer its calls; the
     * address it returns is not needed in this class.
     */
    @Before
    fun server() {
        TestSupport.startServer()
    }

    /**
     * A getter, so each use reads TestSupport.prefs afresh rather than a value captured when the
     * test instance was built.
     */
    private val prefs get() = TestSupport.prefs

    /**
     * Advances the main looper's virtual clock by whole seconds and runs every task that falls due
     * in that span. Delayed posts such as Home's one-second expand or its 30-second interstitial
     * check fire only through calls like this one.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Opens the dashboard as Splash does and waits for Home's /home reply. */
    private fun dashboard(): DashboardActivity {
        // Clearing the value turns it into a marker: the wait below ends only once a reply has
        // stored a new non-empty value, so a value left by earlier activity cannot end the wait
        // early.
        prefs.setMinWithdraw("")
        val act = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The second condition also waits out any dialog shown while loading, so callers start
        // from the settled screen.
        TestSupport.idleUntil { prefs.getMinWithdraw() != "" && ShadowDialog.getLatestDialog()?.isShowing != true }
        return act
    }

    private fun <T : View> DashboardActivity.view(id: Int) = findViewById<T>(id)
    private fun DashboardActivity.text(id: Int) = view<TextView>(id).text.toString()
    /**
     * nextStartedActivity consumes the queue of started intents, so each call returns the next
     * activity started since the previous call, or null if there is none.
     */
    private fun DashboardActivity.started() = shadowOf(this).nextStartedActivity?.component?.className

    /** The device's part: draws frames for a second, so the drawer's slide animation runs. */
    private fun frames(act: DashboardActivity) = repeat(60) {
        // 60 steps of 16 ms add up to 960 ms of looper time. Each step is followed by a full draw
        // of the decor view into a 320×470 bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        act.window.decorView.draw(Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Today shifted by days and formatted as dd/MM/yyyy, the form compared with the stored timer
     * date. For example, date(0) is today, date(1) tomorrow and date(-1) yesterday.
     */
    private fun date(days: Int) = SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }.time)

    @Test
    fun drawerShowsUserAndItsElevenItemsOpenTheirScreensOrTabs() {
        TestSupport.signedInUser()
        val picture = File(TestSupport.context.cacheDir, "dp.png")
        // An 8×8 PNG filled with Color.RED is written to the cache and stored as the profile
        // image, so the header image can be checked by a single pixel.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        prefs.setImage(picture.path)
        val act = dashboard()
        val drawer = act.view<DrawerLayout>(R.id.drawer_layout)
        val header = act.view<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("Test User", header.findViewById<TextView>(R.id.txtUserName).text.toString())
        val dp = header.findViewById<ImageView>(R.id.imageViewDp)
        // Polls until pixel (3, 3) of the header image is red, which shows that the picture from
        // the stored path was loaded rather than some other drawable.
        TestSupport.idleUntil { (dp.drawable as? BitmapDrawable)?.bitmap?.getPixel(3, 3) == Color.RED }
        val list = header.findViewById<RecyclerView>(R.id.recNavigation)
        // Eight titles that must start an activity. The three in tabs below must instead select a
        // bottom item: 8 + 3 = 11, the item count asserted next.
        val screens = mapOf("My Profile" to EditUserDetails_Activity::class, "Offers" to Offers_Activity::class,
            "Video" to VideoListingActivity::class, "Image" to GalleryActivity::class, "Spin & Earn" to SpinnerActivity::class,
            "Scratch & Earn" to ScratchEarnActivity::class, "Support" to SupportActivity::class, "Notification" to NotificationsActivity::class)
        val tabs = mapOf("My Network" to R.id.nav_my_network, "My Balance" to R.id.nav_my_bal, "Settings" to R.id.nav_settings)
        assertEquals(11, list.adapter!!.itemCount)
        for (i in 0 until 11) {
            // The drawer is reopened on every pass because each row click is expected to close it.
            act.view<View>(R.id.btnHemberger).performClick()
            frames(act)
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))
            // Scrolling alone does not create the row's view holder. The manual measure and layout
            // with tall bounds (1000×5000) do, so findViewHolderForAdapterPosition does not return
            // null.
            list.scrollToPosition(i); list.measure(0, 0); list.layout(0, 0, 1000, 5000)
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            val title = row.findViewById<TextView>(R.id.title).text.toString()
            row.performClick()
            frames(act)
            // The row title is used as the assertion message, so a failure names the row that
            // broke.
            assertFalse(title, drawer.isDrawerOpen(GravityCompat.START))
            // A title not in screens falls to the tab branch. If it is in neither map, tabs[title]
            // is null and the comparison with the selected id fails.
            if (title in screens) assertEquals(title, screens[title]!!.java.name, act.started())
            else assertEquals(title, tabs[title], act.view<BottomNavigationView>(R.id.navigation).selectedItemId)
        }
        act.view<View>(R.id.btnHemberger).performClick(); frames(act)
        // Back while the drawer is open must only close it. The assertion below checks that no
        // exit dialog appeared as well.
        act.onBackPressed(); frames(act)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
    }

    @Test
    fun bottomNavigationSwitchesTabsAndBackAsksBeforeExit() {
        TestSupport.signedInUser()
        val act = dashboard()
        val nav = act.view<BottomNavigationView>(R.id.navigation)
        // Each triple is a menu item id, the fragment class expected in frameLayout and the item's
        // menu index. Home is index 2, checked later. The list ends on My Network so that the Back
        // below starts from that tab.
        val tabs = listOf(Triple(R.id.nav_my_bal, Fragment_MyBalance::class, 1), Triple(R.id.nav_refer, ReferNEarn::class, 3),
            Triple(R.id.nav_settings, SettingsFragment::class, 4), Triple(R.id.nav_my_network, MyNetworkFragment::class, 0))
        for ((id, cls, index) in tabs) {
            nav.selectedItemId = id
            // One second of looper time lets the fragment transaction commit before frameLayout is
            // inspected.
            idleFor(1)
            assertTrue(cls.isInstance(act.supportFragmentManager.findFragmentById(R.id.frameLayout)))
            assertTrue(nav.menu.getItem(index).isChecked)
        }
        // Back from a tab returns to Home; from Home it asks first
        act.onBackPressed(); idleFor(1)
        assertTrue(act.supportFragmentManager.findFragmentById(R.id.frameLayout) is HomeFragment)
        assertTrue(nav.menu.getItem(2).isChecked)
        nav.selectedItemId = R.id.nav_my_network; idleFor(1)   // the tab Back left opens again
        assertTrue(act.supportFragmentManager.findFragmentById(R.id.frameLayout) is MyNetworkFragment)
        // The first Back goes from My Network to Home. The second, from Home, must open the exit
        // dialog instead of finishing.
        act.onBackPressed(); idleFor(1)
        act.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("Do you want to exit?", dialog.findViewById<TextView>(R.id.txtMessage).text.toString())
        dialog.findViewById<View>(R.id.btnNo).performClick()
        // No must both close the dialog and leave the activity running.
        assertFalse(dialog.isShowing || act.isFinishing)
        act.onBackPressed()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnYes).performClick()
        assertEquals(ExitActivity::class.java.name, act.started())
        assertTrue(act.isFinishing)
        // ExitActivity is expected to finish as soon as it is set up.
        val exit = Robolectric.buildActivity(ExitActivity::class.java).setup().get()
        assertTrue(exit.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real pixels: the banners' images
    fun homeShowsAndStoresTheServersDataAndRefreshReloadsIt() {
        val user = TestSupport.signedInUser()
        // Both calls go straight to the server before the screen opens. The expected Home
        // afterwards shows balance "10" and hides the check-in button.
        TestSupport.post("TransferToMain"); TestSupport.post("DailyCheckIn")
        val act = dashboard()
        assertEquals("10", act.text(R.id.txtBalance))
        assertEquals(user.referral, act.text(R.id.txtReferalCode))
        assertEquals("Test User", act.text(R.id.txtUserName))
        assertEquals(View.GONE, act.view<View>(R.id.btnDailyCheckIn).visibility)
        // Keys.arrAmounts is a global list that Home's reply fills. With balance 10 it holds the
        // single amount "10".
        assertEquals(listOf("10"), Keys.arrAmounts)
        assertEquals("10", prefs.getMinWithdraw())
        assertEquals("0", prefs.getBlockStatus())
        assertEquals("support@earnapp.example", prefs.getContactMail())
        assertEquals("https://t.me/", prefs.getTelegramLink())
        // childCount counts the laid-out rows of festivalBanner. recBanner is checked through its
        // adapter's count instead, and its first row through TestSupport.row.
        assertEquals(2, act.view<RecyclerView>(R.id.festivalBanner).childCount)
        assertEquals(2, act.view<RecyclerView>(R.id.recBanner).adapter!!.itemCount)
        // Waits until the second festival row's image shows the given colour, which proves the
        // banner image was loaded into that row.
        TestSupport.idleUntilShows(act.view<RecyclerView>(R.id.festivalBanner).getChildAt(1).findViewById(R.id.img), 0x00ACC1)
        TestSupport.idleUntilShows(TestSupport.row(act.view(R.id.recBanner), 0).findViewById(R.id.img), 0xFDD835)
        val social = act.view<RecyclerView>(R.id.recSocialMedia)
        assertEquals(4, social.childCount)
        // The first social row shows its count in compact form, "12.4K".
        assertEquals("12.4K", social.getChildAt(0).findViewById<TextView>(R.id.txtCount).text.toString())
        // a withdrawal made elsewhere: the refresh button shows it
        TestSupport.post("wthbal", "amount" to "10", "type" to "1")
        act.view<View>(R.id.imgRefresh).performClick()
        TestSupport.idleUntil { act.text(R.id.txtBalance) == "0" }
        assertEquals("10", act.text(R.id.txtWithdrawal))
        assertEquals(emptyList<String>(), Keys.arrAmounts)
        assertEquals("0", prefs.getBalance())
    }

    @Test
    fun homeCopyShareTooltipsQuickLinksMenuAndExpand() {
        val user = TestSupport.signedInUser()
        val act = dashboard()
        act.view<View>(R.id.icCopy).performClick()
        // The !! fails the test if the copy put nothing on the clipboard.
        val clip = (act.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(user.referral, clip.getItemAt(0).text.toString())
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
        act.view<View>(R.id.txtShare).performClick()
        val share = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // Only the tail of the shared text is fixed; any text before the referral sentence is not
        // checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("My Referral code is ${user.referral}"))
        act.view<View>(R.id.icInfoWithdraw).performClick()
        // The info icon's tooltip is read as the application's most recent popup window.
        val tip = shadowOf(act.application).latestPopupWindow
        assertEquals("Amount You Withdraw", (tip.contentView as TextView).text.toString())
        // expanded one second after opening; imgMore collapses and expands again
        idleFor(1)
        assertEquals(View.VISIBLE, act.view<View>(R.id.llSpinEarn).visibility)
        act.view<View>(R.id.imgMore).performClick()
        assertEquals(View.GONE, act.view<View>(R.id.llScratch).visibility)
        act.view<View>(R.id.imgMore).performClick()
        assertEquals(View.VISIBLE, act.view<View>(R.id.llScratch).visibility)
        val links = mapOf(R.id.llOffers to Offers_Activity::class, R.id.llImages to GalleryActivity::class,
            R.id.llVideos to VideoListingActivity::class, R.id.llSpinEarn to SpinnerActivity::class, R.id.llScratch to ScratchEarnActivity::class)
        // act.started() is read after each click, so every link's intent is consumed before the
        // next one and none pile up.
        for ((id, cls) in links) {
            act.view<View>(id).performClick()
            assertEquals(cls.java.name, act.started())
        }
        // The options menu holds exactly two items: notifications and the help item.
        assertEquals(2, shadowOf(act).optionsMenu.size())
        shadowOf(act).clickMenuItem(R.id.itemNotification)
        assertEquals(NotificationsActivity::class.java.name, act.started())
        shadowOf(act).clickMenuItem(R.id.itemAsk)
        assertEquals(Activity_Faq::class.java.name, act.started())
    }

    @Test
    fun withoutNetworkTheOverlayShowsAndReloadRetries() {
        TestSupport.signedInUser()
        // The shadow is used to change the network state, and the current network is saved so it
        // can be restored before the second reload.
        val cm = shadowOf(TestSupport.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (TestSupport.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // A null active network is how this test makes the device look offline.
        cm.setActiveNetworkInfo(null)
        // Built directly rather than through dashboard(), because dashboard() would wait for a
        // reply that never comes while offline.
        val act = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        idleFor(1)
        assertEquals(View.VISIBLE, act.view<View>(R.id.relNoInternet).visibility)
        act.view<View>(R.id.btnReload).performClick()
        assertEquals(View.VISIBLE, act.view<View>(R.id.relNoInternet).visibility)
        // Still empty: the reload tried while offline stored no reply.
        assertEquals("", prefs.getMinWithdraw())
        cm.setActiveNetworkInfo(network)
        act.view<View>(R.id.btnReload).performClick()
        // The overlay is expected to hide at once on the click, while the reply stores the value
        // "10" only later.
        assertEquals(View.GONE, act.view<View>(R.id.relNoInternet).visibility)
        TestSupport.idleUntil { prefs.getMinWithdraw() == "10" }
    }

    @Test
    fun aStoredBlockStatusRefusesEveryCallButHome() {
        val user = TestSupport.signedInUser()
        // The account is blocked on the server before the screen opens, so Home's reply stores
        // status "1".
        ApiServer.setBlocked(user.id!!, true)
        val act = dashboard()
        assertEquals("1", prefs.getBlockStatus())
        // unblocked on the server, but the stored status still refuses the check-in before it is sent
        ApiServer.setBlocked(user.id!!, false)
        act.view<View>(R.id.btnDailyCheckIn).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick()
        // The toast comes from the stored status, since the server is no longer blocking by this
        // point.
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "You are blocked by admin" }
        assertEquals(View.GONE, act.view<View>(R.id.btnDailyCheckIn).visibility)
        // home is still called: it clears the status, and the check-in (never sent) now goes through
        act.view<View>(R.id.imgRefresh).performClick()
        // The refresh calls home again, which stores status "0" and shows the check-in button
        // again.
        TestSupport.idleUntil { prefs.getBlockStatus() == "0" && act.view<View>(R.id.btnDailyCheckIn).isShown }
        act.view<View>(R.id.btnDailyCheckIn).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick()
        // Balance "5" is one check-in reward added to a starting balance of zero.
        TestSupport.idleUntil { act.text(R.id.txtBalance) == "5" }
    }

    @Test
    fun dailyCheckInAfterTheRewardVideoCreditsTheBalanceAndCancelSendsNothing() {
        TestSupport.signedInUser()
        val act = dashboard()
        val button = act.view<View>(R.id.btnDailyCheckIn)
        button.performClick()
        // The negative button cancels: a "cancel" toast appears, and the button stays visible for
        // another try.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick()
        idleFor(1)
        assertEquals("cancel", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // The positive button goes through to the check-in. The balance then goes from 0 to 5, and
        // the button hides.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil { act.text(R.id.txtBalance) == "5" }
        assertEquals(View.GONE, button.visibility)
        assertEquals("Check-in done, 5 added", ShadowToast.getTextOfLatestToast())
        assertEquals("5", prefs.getBalance())
    }

    @Test
    fun appStartsTheTimerOnResumeOnlyWithAUserAndStopsItOnPause() {
        val app = TestSupport.context as android.app.Application
        // An empty user id means nobody is signed in, so resuming must start no service.
        prefs.setUserId("")
        val none = Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertNull(shadowOf(app).nextStartedService)
        // Pausing the signed-out activity lets the next one build and resume cleanly.
        none.pause()
        TestSupport.signedInUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertEquals(TimerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Lists TimerService as a running foreground service in the shadow ActivityManager before
        // the pause that is expected to stop it.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, TimerService::class.java); foreground = true }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        login.pause()
        assertEquals(TimerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun timerCountsDownOnHomeThenTransfersTheRewardAndMovesToTomorrow() {
        TestSupport.signedInUser()
        val act = dashboard()
        val controller = Robolectric.buildService(TimerService::class.java).create()
        // Start flags 0 and start id 1, as the system would deliver a first start.
        controller.startCommand(0, 1)
        val service = controller.get()
        val note = shadowOf(service).lastForegroundNotification
        // The foreground notification must carry FLAG_ONGOING_EVENT, so the user cannot swipe it
        // away.
        assertTrue(note.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        idleFor(10)
        assertEquals(View.VISIBLE, act.view<View>(R.id.txtTimer).visibility)
        // After 10 s the display reads 4 : 50 out of a five-minute period (300 000 − 10 000 = 290
        // 000 ms). The second allowed value covers a tick that lands on the boundary.
        assertTrue(act.text(R.id.txtTimer), act.text(R.id.txtTimer) in setOf("4 : 49", "4 : 50"))
        // The progress is in milliseconds remaining, with a few seconds of slack either way around
        // 290 000.
        assertTrue(act.view<ProgressBar>(R.id.timerProgress).progress in 285_000..291_000)
        assertEquals(date(0), prefs.getTimerDate())
        // 300 more seconds pass the end of the period. The reward is transferred, so the balance
        // becomes "5", the date moves to tomorrow and the stored remainder is cleared.
        idleFor(300)
        TestSupport.idleUntil { prefs.getBalance() == "5" }
        assertEquals(View.GONE, act.view<View>(R.id.txtTimer).visibility)
        assertEquals(date(1), prefs.getTimerDate())
        assertEquals("", prefs.getTimerTime())
        assertEquals("5 added to your balance", ShadowToast.getTextOfLatestToast())
        // later the same day no timer runs
        val again = Robolectric.buildService(TimerService::class.java).create().startCommand(0, 2).get()
        assertNull(shadowOf(again).lastForegroundNotification)

        // a Home left for another tab takes no more ticks
        val home = act.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        act.view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_settings
        shadowOf(Looper.getMainLooper()).idle()
        // A tick of 125 000 ms sent after Home was left must not make Home's timer text visible
        // again.
        service.sendReceiver(Keys.TIMER_UPDATE, 125_000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, home.root!!.findViewById<View>(R.id.txtTimer).visibility)
    }

    @Test
    fun timerResumesTheRemainderStoredTheSameDayAndStartsAfreshOnANewDay() {
        TestSupport.signedInUser()
        // The stored state is today's date with 120 000 ms remaining, as left by an earlier run on
        // the same day.
        prefs.setTimerDate(date(0)); prefs.setTimerTime("120000")
        val first = Robolectric.buildService(TimerService::class.java).create().startCommand(0, 1)
        idleFor(2)
        // Two seconds later the remainder has moved on from the stored value (120 000 − 2000 = 118
        // 000), with slack, instead of restarting.
        assertTrue(prefs.getTimerTime()!!.toLong() in 117_000..119_000)
        // started again while it counts, on a new day: one fresh period takes the old countdown's place
        prefs.setTimerDate(date(-1))
        // The same service is started again, now with a date from yesterday, while its first
        // countdown is still running.
        first.startCommand(0, 2)
        idleFor(130)
        assertFalse(shadowOf(first.get()).isForegroundStopped)
        // After 130 s the remainder is about 300 000 − 130 000 = 170 000. The old countdown, at
        // about 118 000, would have finished well before then, so only the fresh period is
        // running.
        assertTrue(prefs.getTimerTime()!!.toLong() in 168_000..172_000)
        first.destroy()
        // A stored date from yesterday makes the small stored remainder stale, so a new service
        // must ignore it.
        prefs.setTimerDate(date(-1)); prefs.setTimerTime("1000")
        Robolectric.buildService(TimerService::class.java).create().startCommand(0, 1)
        idleFor(2)
        // Above 290 000 after 2 s shows that a full period started (300 000 − 2000 = 298 000)
        // rather than the 1000 ms left over.
        assertTrue(prefs.getTimerTime()!!.toLong() > 290_000)
    }

    @Test
    fun interstitialsAlternateUnitsShowOneAtATimeAndHomeRepeatsThemEvery30Seconds() {
        TestSupport.signedInUser()
        val act = dashboard()
        // three banners (dashboard, two on Home) alternated the banner flag; the first tab's interstitial took the mediation unit
        assertEquals("1", prefs.getShowGoogleAdsBanner())
        // the dashboard's strip got AdMob on the empty-flag turn; Home's boxes AdMob on the next, the Audience Network rectangle on the empty-flag one
        val home = act.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.view!!
        // The dashboard's banner strip is the third child of the layout that holds frameLayout.
        val strip = (act.view<View>(R.id.frameLayout).parent as ViewGroup).getChildAt(2) as AdView
        val box = home.findViewById<AdView>(R.id.adView)
        val rectangleBox = home.findViewById<AdView>(R.id.adView2)
        // Listeners are set on the strip and the first Home box only. The rectangle box is left
        // without one.
        assertEquals(listOf(true, true, false), listOf(strip, box, rectangleBox).map { it.adListener != null })
        // The rectangle's container also holds a com.facebook.ads.AdView as its second child,
        // while the first box's container holds only that box.
        assertTrue((rectangleBox.parent as ViewGroup).getChildAt(1) is com.facebook.ads.AdView && (box.parent as ViewGroup).childCount == 1)
        assertEquals("1", prefs.getShowGoogleAdsInter())
        assertFalse(Keys.isInterstitialShowing)
        // The stored time is wall-clock milliseconds, while the looper's clock is virtual. That is
        // why it is compared with System.currentTimeMillis().
        assertTrue(System.currentTimeMillis() - prefs.getLastInterTime()!!.toLong() < 10_000)
        // Home's timer, 30 s on: the last one was shown 31 s ago, so it shows another (the plain unit)
        prefs.setLastInterTime((System.currentTimeMillis() - 31_000).toString())
        idleFor(31)
        // Showing flips the stored unit flag from "1" to "", so the next interstitial uses the
        // other unit.
        assertEquals("", prefs.getShowGoogleAdsInter())
        val shown = prefs.getLastInterTime()!!.toLong()
        assertTrue(System.currentTimeMillis() - shown < 10_000)
        // re-armed when it closed; 30 s later (real seconds fewer) it is too soon: none is loaded
        idleFor(31)
        assertEquals("", prefs.getShowGoogleAdsInter())
        val noted = prefs.getLastInterTime()
        // one already on screen: the next one loads but is not shown
        Keys.isInterstitialShowing = true
        act.view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_refer
        idleFor(1)
        // The global is reset straight away so it does not carry over into later tests.
        Keys.isInterstitialShowing = false
        assertEquals("1", prefs.getShowGoogleAdsInter())
        // The flag flipped because an interstitial loaded, but the stored time is unchanged
        // because nothing was shown.
        assertEquals(noted, prefs.getLastInterTime())
    }
}
