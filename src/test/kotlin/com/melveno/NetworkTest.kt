/*
 * Robolectric tests of the network screen, the level-one member list and the refer-and-earn tab,
 * run against the server that TestSupport.startServer starts before each test. Each test builds
 * its accounts through TestSupport.signedInUser and TestSupport.post, then makes the account under
 * test the signed-in one again with signIn before opening DashboardActivity or LevelOneActivity.
 * The screens fill in only after replies are handled, so the tests drive the main looper by hand
 * with idle or TestSupport.idleUntil. Started screens are read from the application shadow's
 * intent queue, and stored server-side flags are read back by posting "tree".
 */
package com.melveno

import android.app.Application
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.melveno.Activity.DashboardActivity
import com.melveno.Activity.LevelOneActivity
import com.melveno.Model.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * Runs before every test, so every TestSupport call in a test reaches a running server.
     */
    @Before
    fun server() {
        TestSupport.startServer()
    }

    /**
     * A getter, so the cast runs on each use; the shadow of this application holds the queue of
     * intents the screens start.
     */
    private val app get() = TestSupport.context as Application
    /**
     * Runs every task queued on the main looper so far, so handlers posted by clicks or callbacks
     * have run before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each signedInUser call replaces the stored user and token, so network uses this afterwards
     * to restore an earlier account.
     */
    private fun signIn(u: UserModel, token: String) {
        TestSupport.prefs.putUser(u); TestSupport.prefs.setToken(token)
    }

    /**
     * Holds the three accounts that network returns: the parent above, the account under test, and
     * the active member one level below it.
     */
    private class Net(val parent: UserModel, val me: UserModel, val active: UserModel)

    /** A parent showing details to the downline; me; under me an active member showing them upline, an inactive one not. */
    private fun network(): Net {
        val parent = TestSupport.signedInUser()
        /**
         * Posted while the parent is still signed in, so this toggle of type 1 is stored for the
         * parent.
         */
        TestSupport.post("tooglechange", "type" to "1", "status" to "1")
        /**
         * Joining with the parent's referral code places this account one level below the parent.
         */
        val me = TestSupport.signedInUser(referral = parent.referral!!)
        /**
         * Kept now, because every later signedInUser call overwrites the stored token.
         */
        val myToken = TestSupport.prefs.getToken()!!
        val active = TestSupport.signedInUser(referral = me.referral!!)
        /**
         * The check-in and the type 2 toggle are posted while the active member is signed in; the
         * member created next posts neither.
         */
        TestSupport.post("DailyCheckIn")
        TestSupport.post("tooglechange", "type" to "2", "status" to "1")
        /**
         * A second member under me, with no check-in and no toggle; the level-one test expects it
         * in the Inactive tab with its details hidden.
         */
        TestSupport.signedInUser(referral = me.referral!!)
        /**
         * Switches back to me, so that the screens opened next show my network.
         */
        signIn(me, myToken)
        return Net(parent, me, active)
    }

    /**
     * Builds the dashboard through its full setup, selects the given bottom tab and handles the
     * queued tasks.
     */
    private fun dashboardAt(item: Int): DashboardActivity {
        val dash = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dash.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
        idle()
        // Each nextStartedActivity call removes one intent, so this loop empties the queue and
        // later reads see only intents started by the test's own clicks.
        while (shadowOf(app).nextStartedActivity != null) { }
        return dash
    }

    /**
     * Reads one flag from the server's "tree" reply for the signed-in user, so a test checks what
     * was stored rather than what a switch shows.
     */
    private fun standIn(flag: String) = TestSupport.post("tree").getJSONObject("data").getString(flag)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun myNetworkShowsTheTreeAndTheFirstRowOpensLevelOne() {
        val net = network()
        val dash = dashboardAt(R.id.nav_my_network)
        val root = dash.findViewById<View>(R.id.recMyNetwork).rootView
        // Waits for the network reply to fill the header; the one active member is the one that
        // network created.
        TestSupport.idleUntil { root.text(R.id.txtTotalActiveUsers) == "Total Active Members - 1" }
        // The parent line joins the parent's mobile number with "Test User", the name every
        // account made by signedInUser carries in these tests.
        val parentLine = "Your Parent Member - ${net.parent.mobile} (Test User)"
        assertEquals(parentLine, root.text(R.id.txtParentInfo))
        // Both switches show my own stored flags, and network set none for me.
        assertFalse(root.findViewById<SwitchCompat>(R.id.switchShowUpline).isChecked)
        assertFalse(root.findViewById<SwitchCompat>(R.id.switchShowDownline).isChecked)
        val rows = root.findViewById<RecyclerView>(R.id.recMyNetwork)
        // Five level rows are shown even though only level 1 has members below me.
        assertEquals(5, rows.childCount)
        val first = rows.getChildAt(0)
        // Level 1 counts the active and the inactive member that network created.
        assertEquals(listOf("Level 1", "1", "1", "2"), listOf(R.id.txtLevel, R.id.txtActive, R.id.txtInactive, R.id.txtPayout).map { first.text(it) })

        // The row click starts LevelOneActivity and hands the parent line on as the "parent"
        // extra.
        first.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LevelOneActivity::class.java.name, intent.component!!.className)
        assertEquals(parentLine, intent.getStringExtra("parent"))
    }

    @Test
    fun switchesShowStoredFlagsAndAskBeforeShowingContactDetails() {
        TestSupport.signedInUser()
        // Type 1 is the downline flag: the test waits for the downline switch to turn on while
        // upline stays off.
        TestSupport.post("tooglechange", "type" to "1", "status" to "1")
        val dash = dashboardAt(R.id.nav_my_network)
        val upline = dash.findViewById<SwitchCompat>(R.id.switchShowUpline)
        val downline = dash.findViewById<SwitchCompat>(R.id.switchShowDownline)
        TestSupport.idleUntil { downline.isChecked }
        assertFalse(upline.isChecked)
        // Setting the switches from the stored flags opens no confirmation dialog.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.btnYes) != null })

        // Turning a switch on asks first; the flag changes only once Yes is clicked.
        upline.performClick(); idle()
        var dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to show your contact details to upline network?", dialog.findViewById<TextView>(R.id.txtMessage).text)
        dialog.findViewById<View>(R.id.btnYes).performClick()
        TestSupport.idleUntil { standIn("ShowToUpline") == "1" }
        // Yes both stores ShowToUpline as "1" and dismisses the dialog.
        assertFalse(dialog.isShowing)

        downline.performClick()   // unchecking hides the details at once
        TestSupport.idleUntil { standIn("ShowToDownline") == "0" }
        // Turning it on again and answering No sets the switch back to off and closes the dialog,
        // and the stored flag stays "0".
        downline.performClick(); idle()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnNo).performClick(); idle()
        assertFalse(downline.isChecked)
        assertFalse(dialog.isShowing)
        assertEquals("0", standIn("ShowToDownline"))

        // leaving and reopening My Network shows the switch the user turned on, and posts nothing
        val nav = dash.findViewById<BottomNavigationView>(R.id.navigation)
        nav.selectedItemId = R.id.nav_home; idle()
        nav.selectedItemId = R.id.nav_my_network; idle()
        val reopened = dash.findViewById<SwitchCompat>(R.id.switchShowUpline)
        // The upline switch is looked up again after the return and must come back checked from
        // the stored flag.
        TestSupport.idleUntil { reopened.isChecked }
        // Sleeps and idles a few times, so that any post made while the switch is restored would
        // reach the server before the flag is read.
        repeat(5) { Thread.sleep(50); idle() }
        assertEquals("1", standIn("ShowToUpline"))
    }

    /** Clicks the item titled [title] of the popup menu on screen. */
    private fun clickPopupItem(title: String) {
        // A popup menu has its own window, so its views are found through the root views that
        // WindowManagerGlobal keeps in mViews, read by reflection.
        val wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = wmg.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(wmg) as List<*>
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Roots are searched newest first, so the most recently shown popup's ListView is the one
        // used.
        val list = views.reversed().firstNotNullOf { find(it as View) }
        // Throws if no item has the title, which fails the test.
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        // performItemClick delivers the position to the list's item click listener; the row view
        // is not needed for that.
        list.performItemClick(null, pos, 0)
    }

    @Test
    fun levelOneListsActiveAndInactiveMembersWithChatAndDialer() {
        val net = network()
        // Built directly with an arbitrary parent extra, which the screen shows unchanged.
        val a = Robolectric.buildActivity(LevelOneActivity::class.java, Intent().putExtra("parent", "Your Parent Member - x")).setup().get()
        assertEquals("Your Parent Member - x", a.findViewById<TextView>(R.id.txtParentInfo).text)
        val tabs = a.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Active", "Inactive"), (0..1).map { tabs.getTabAt(it)!!.text })
        // The activity holds one fragment per tab, Active first; each fragment's root holds that
        // tab's list.
        val lists = a.supportFragmentManager.fragments.map { (it as LevelOneActivity.PlaceholderFragment).root!!.findViewById<RecyclerView>(R.id.recImages) }
        // Both lists are filled from the server with one member each.
        TestSupport.idleUntil { lists.all { it.childCount == 1 } }
        val activeRow = lists[0].getChildAt(0)
        // The icon letter is the first letter of the member's name.
        assertEquals(listOf("T", "Active", net.active.mobile, "Test User"), listOf(R.id.txtIcon, R.id.txtStatus, R.id.txtNumber, R.id.txtName).map { activeRow.text(it) })
        // The inactive member never posted its toggle, so its number is left blank and its name is
        // replaced.
        assertEquals(listOf("H", "Inactive", "", "Hidden member"), listOf(R.id.txtIcon, R.id.txtStatus, R.id.txtNumber, R.id.txtName).map { lists[1].getChildAt(0).text(it) })

        // The more icon opens a popup menu; each choice starts an intent that carries the member's
        // number.
        activeRow.findViewById<View>(R.id.imgMore).performClick(); idle()
        clickPopupItem("WhatsApp")
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        // The chat link puts a +91 prefix in front of the number, while the dial link below uses
        // the number alone.
        assertEquals("https://api.whatsapp.com/send?phone=+91${net.active.mobile}&text=", chat.dataString)
        activeRow.findViewById<View>(R.id.imgMore).performClick(); idle()
        clickPopupItem("Call")
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:${net.active.mobile}", dial.dataString)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real pixels: the promo banners' images
    fun referAndEarnCopiesAndSharesTheCodeAndOpensPromoBanners() {
        // The code shown on the tab is the referral code of the signed-in user.
        val code = TestSupport.signedInUser().referral!!
        val dash = dashboardAt(R.id.nav_refer)
        assertEquals(code, dash.findViewById<TextView>(R.id.txtReferalCode).text)

        // Copy puts the code on the clipboard as its first item and then shows a toast.
        dash.findViewById<View>(R.id.icCopy).performClick()
        val clip = (dash.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(code, clip.getItemAt(0).text)
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())

        dash.findViewById<View>(R.id.btnShare).performClick()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The code appears twice: once inside the encoded referrer parameter of the store link,
        // and once again at the end of the text.
        assertTrue(text.contains("details?id=in.melveno&referrer=utm_source%3D$code "))
        assertTrue(text.endsWith("My Referral code is $code"))

        val promo1 = dash.findViewById<ImageView>(R.id.promo1)
        // The banner clicks are wired only once the banner reply arrives; the images are waited
        // for separately because they load after that.
        TestSupport.idleUntil { promo1.hasOnClickListeners() }
        // idleUntilShows waits until the view shows the given colour.
        TestSupport.idleUntilShows(promo1, 0x3949AB)
        TestSupport.idleUntilShows(dash.findViewById(R.id.promo2), 0x7CB342)
        promo1.performClick()
        assertEquals("https://earnapp.example/promo/1", shadowOf(app).nextStartedActivity.dataString)
        dash.findViewById<View>(R.id.promo2).performClick()   // its link is empty
        // A banner with an empty link starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
